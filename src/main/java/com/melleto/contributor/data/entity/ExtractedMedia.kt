package com.melleto.contributor.data.entity

import android.net.Uri
import com.melleto.contributor.data.api.request.SaveMediaRequest
import java.io.File

/**
 * [ExtractedMedia] encapsulates metadata associated with a media file stored on the Android device.
 */
data class ExtractedMedia(
    val pickMediaType: String,
    val contentURI: Uri,
    val filePath: String,
    val folderBucketName: String,
    val associatedDate: Long,
    var publicStorageFile: FileProxy? = null
) {
    /**
     * Transforms [ExtractedMedia] into a [SaveMediaRequest].
     */
    fun toSaveMediaRequest() : SaveMediaRequest {
        // Get the file name and file-format
        val fileName = this.filePath.substring((this.filePath.lastIndexOf(File.separator) + 1), this.filePath.lastIndexOf("."))
        // For "/DCIM/a.b.jpg" the name is "a.b" and the extension is "jpg": both split at the last
        // dot. filePath must contain a dot after its last separator.
        val fileExtension = this.filePath.substring(filePath.lastIndexOf(".") + 1)

        return SaveMediaRequest(
            fileRequestType = this.pickMediaType,
            fileName = fileName,
            fileExtension = fileExtension,
            bucketName = this.folderBucketName,
            filePath = this.filePath
        )
    }
}
