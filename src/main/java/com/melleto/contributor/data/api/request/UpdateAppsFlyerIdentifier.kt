/*
 * Gson body pairing the AppsFlyer id with platform and version fields.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateAppsFlyerIdentifier(
    @SerializedName("appsflyer_id") val appsflyerId: String,
    val platform: String,
    val version: String
)
