/*
 * Holds the maximum allowed file age in minutes, read from max_age_in_minutes.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class CheckFileRecencyParam(
    @SerializedName("max_age_in_minutes")
    val maxAgeInMinutes: Int
)
