/*
 * Gson model holding the optional string under the white_png_120px key.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class PreferredIcon(
    @SerializedName("white_png_120px")
    val whitePng120px: String? = null
)
