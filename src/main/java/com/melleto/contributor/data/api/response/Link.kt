/*
 * Holds one link parsed by Gson from the JSON keys shown; every field is nullable, so a missing
 * key arrives as null.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.domain.contract.DescriptionStyle

data class Link(
    @SerializedName("text")
    val text: String?,

    @SerializedName("action")
    val actionType: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("description_style")
    val descriptionStyle: DescriptionStyle?

)
