/*
 * Carries five string values that name a media file, its bucket and its path.
 */
package com.melleto.contributor.data.api.request

data class SaveMediaRequest (
    val fileRequestType:String,
    val fileName: String,
    val fileExtension:String,
    val bucketName:String,
    val filePath:String
)
