/*
 * Maps JSON keys onto a category through Gson field names and sorts categories by their order
 * value. Only the completion flag can change after construction.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class DataCategory(
    @SerializedName("intro_text")
    val introText: IntroText,
    @SerializedName("label")
    val label: Label,
    @SerializedName("order")
    val order: Int,
    @SerializedName("preferred_icon")
    val preferredIcon: PreferredIcon,
    @SerializedName("ref")
    val ref: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("color")
    val color: String,
    @SerializedName("completed")
    var isCompleted: Boolean
) : Comparable<DataCategory> {
    override fun compareTo(other: DataCategory): Int {
        // Subtraction supplies the sign: order 2 against 5 gives -3, so a lower order sorts first,
        // and equal orders give 0.
        return order - other.order
    }

    data class IntroText(
        @SerializedName("en")
        val en: String,
    ) {
    }

    data class PreferredIcon(
        @SerializedName("white_png_120px")
        val whitePng120px: String
    ) {
    }
}
