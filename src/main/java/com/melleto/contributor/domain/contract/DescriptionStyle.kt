package com.melleto.contributor.domain.contract

import com.google.gson.annotations.SerializedName

/**
 * How the backend asks a text to be shown.
 */
enum class DescriptionStyle {
    @SerializedName("normal") NORMAL,
    @SerializedName("bold") BOLD,
    @SerializedName("highlighted") HIGHLIGHTED,
    @SerializedName("muted") MUTED
}
