/*
 * Contract for checking a captured file before upload and closing its upload record afterwards.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.media_upload

import com.melleto.contributor.data.entity.Media

interface MediaUploadPresenter {
    fun validateMedia(uploadType: String, mediaToVerify: Media)
    fun completeMediaUpload(uploadType: String, fileMedia: Media)
}
