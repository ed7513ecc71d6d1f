/*
 * Describes where an uploaded file is stored, with Gson mapping the properties to snake_case keys.
 * The two optional fields default to null.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class UploadMediaData(
    @SerializedName("storage_type")
    val storageType: String,
    @SerializedName("bucket_name")
    val bucketName: String,
    val path: String,
    @SerializedName("user_skipped_check_file_content_validation")
    val skipContentValidation: Boolean? = null,
    @SerializedName("approx_upload_speed_mbps")
    val approxUploadSpeedMBPS: String? = null
)
