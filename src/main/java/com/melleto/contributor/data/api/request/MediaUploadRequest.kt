/*
 * Media upload body; operationType is sent under the upload_status key, so the JSON name differs
 * from the Kotlin name.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class MediaUploadRequest(
  @SerializedName("filename") val fileName: String,
  @SerializedName("media_type") val mediaType: String,
  @SerializedName("upload_status") val operationType: String
)
