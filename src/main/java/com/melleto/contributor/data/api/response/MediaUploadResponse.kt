/*
 * Carries the upload destination, user, file details and storage credentials parsed by Gson from
 * an upload response, and lets a caller confirm that the needed fields are present before starting
 * the upload.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class MediaUploadResponse(
    @SerializedName("url")
    val urlToUploadMediaOn : String?,

    @SerializedName("user_id")
    val userId : Int?,

    @SerializedName("media_type")
    val mediaType : String?,

    @SerializedName("file_name")
    val fileName : String?,

    @SerializedName("upload_status")
    val uploadStatus: String,

    @SerializedName("aws_key_id")
    val awsAccessKey : String?,

    @SerializedName("aws_secret")
    val awsSecretKey : String?,

    @SerializedName("aws_bucket")
    val awsBucketName : String?
) {
    /**
     * Returns whether this response contains the necessary fields to proceed
     *
     * @return whether the response data is valid
     */
    fun isValid() :Boolean{
        // Every nullable field must be non-blank, and userId must be positive; a null userId
        // becomes 0 and fails, so 0, -3 and null all give false, while uploadStatus is never
        // checked.
        return !urlToUploadMediaOn.isNullOrBlank() && (userId ?: 0) > 0 &&
                !mediaType.isNullOrBlank() && !fileName.isNullOrBlank() &&
                !awsAccessKey.isNullOrBlank() && !awsSecretKey.isNullOrBlank() &&
                !awsBucketName.isNullOrBlank()
    }
}
