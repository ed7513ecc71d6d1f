/*
 * Gson model pointing to another item by its uid and type, with the kind of relation.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class RelatedTo(
    @SerializedName("relation")
    val relation: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("uid")
    val uid: String
)
