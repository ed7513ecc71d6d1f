/*
 * Describes where choices come from, with a path, its type and an auto-expand flag, all declared
 * non-null.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class ChoicesSource(
    @SerializedName("auto_expand")
    val autoExpand: Boolean,
    @SerializedName("path")
    val path: String,
    @SerializedName("type")
    val type: String
)
