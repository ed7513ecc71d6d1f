/*
 * Gson model that reads its Label from the "android" key.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Instructions(
    @SerializedName("android") val instruction: Label,
)
