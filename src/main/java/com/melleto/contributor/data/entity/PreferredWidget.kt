/*
 * Gson model with two string lists, read from the survey and targeting keys.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class PreferredWidget(
        @SerializedName("survey")
        val survey: List<String>,
        @SerializedName("targeting")
        val targeting: List<String>
)
