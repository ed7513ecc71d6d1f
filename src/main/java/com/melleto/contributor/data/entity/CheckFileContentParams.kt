/*
 * Parameters for a file-content check read by Gson; only max_timeout_secs is renamed, and the
 * other fields use their property names as JSON keys.
 */
package com.melleto.contributor.data.entity

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class CheckFileContentParams(
    val algorithm: String,
    val mode: String? = "middle",
    val markers: JsonArray? = null,
    @SerializedName("max_timeout_secs")
    val timeOutDuration: Int? = null,
    val negativeMarkers: JsonObject? = null

)
