/*
 * Request body that Gson writes under each SerializedName key, pairing a sample request id and
 * user id with optional termination details and upload size and speed, which are both sent as
 * strings.
 */
package com.melleto.contributor.data.api.request

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.ext.normalizeManufacturer

/**
 * deviceModel and deviceType have defaults worked out whenever an instance is built, so callers
 * can leave them out; deviceModel joins the normalized manufacturer, model and OS release into one
 * string.
 */
data class JobRequest(
  @SerializedName("srid") val sampleRequestId: Int,
  @SerializedName("cid") val userId: Int,
  @SerializedName("user_termination_reason") val userTerminationReason: String? = null,
  @SerializedName("user_termination_other_details") val userTerminationOtherDetails: String? = null,
  @SerializedName("device_model") val deviceModel: String? = normalizeManufacturer(Build.MANUFACTURER) + " " + Build.MODEL + " OS Version : " + Build.VERSION.RELEASE,
  @SerializedName("device_type") val deviceType: String? = "android",
  @SerializedName("retro_file_size_mb") val uploadedFileSize: String? = null,
  @SerializedName("approx_upload_speed_mbps") val uploadSpeedMBPS: String? = null
)
