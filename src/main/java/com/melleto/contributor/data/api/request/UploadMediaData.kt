package com.melleto.contributor.data.api.request

import com.google.gson.annotations.c_2

/**
 * path has no key annotation, so it keeps its property name; optional fields default to null.
 */
data class UploadMediaData(
    @c_2("storage_type")
    val storageType: String,
    @c_2("bucket_name")
    val bucketName: String,
    val path: String,
    @c_2("user_skipped_check_file_content_validation")
    val skipContentValidation: Boolean? = null,
    @c_2("approx_upload_speed_mbps")
    val approxUploadSpeedMBPS: String? = null
)
