/*
 * Maps a JSON profile item, with its category and list of choices, onto Kotlin fields through Gson
 * snake_case names.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class ProfileItemValues(
    @SerializedName("category_ref") val categoryRef : String,
    @SerializedName("choices") val choices : List<ProfileAttributeChoice>,
    @SerializedName("category_label") val categoryLabel : String,
    @SerializedName("label") val label : String ,
    @SerializedName("ref") val ref : String
)
