/*
 * Pairs a file name with its content check, sorted by name; the lateinit body properties throw if
 * read before assignment.
 */
package com.melleto.contributor.data.entity

import android.net.Uri

data class FrameValidationResponse(
        val fileName: String,
        val contentValidationResponse: FrameValidationContentResponse
) : Comparable<FrameValidationResponse> {

    override fun compareTo(other: FrameValidationResponse): Int {
        return this.fileName.compareTo(other.fileName)
    }

    lateinit var processedText: String
    lateinit var fileURI: Uri
}
