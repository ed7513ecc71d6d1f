package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * The lowest client version code the backend still serves.
 */
data class MinimumSupportedAppVersion(
    @SerializedName("minimum_supported_version")
    val minimumSupportedVersion: Int
)
