/*
 * Tracking payload with a source string, where platform is serialized as "platform" and defaults
 * to "android".
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class TrackItemRequest (
    val source: String,
    @SerializedName("platform")
    val platform: String = "android"
)
