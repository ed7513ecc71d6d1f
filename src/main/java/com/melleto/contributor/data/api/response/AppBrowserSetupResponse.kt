/*
 * Setup reply with an optional message and a raw JsonObject that callers must read field by field.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class AppBrowserSetupResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: JsonObject?
)
