/*
 * Building the presenter at once makes the view set up its views and listeners, so the view must
 * accept those calls before the constructor returns. validateMedia and completeMediaUpload each
 * post a MediaUploadRequest through ProfileRepository with the file's display name, the upload
 * type and a status, "started" or "completed". The view transfers the file itself between the two
 * calls, using the response that validateMedia hands to startMediaUpload. Each call launches on a
 * scope built from the injected context.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.media_upload

import com.melleto.contributor.data.api.request.MediaUploadRequest
import com.melleto.contributor.data.api.response.MediaUploadResponse
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * One media upload: data-job/media-upload records it as started and hands out the storage keys,
 * the view uploads the file with them, then the record is marked completed.
 */
class MediaUploadPresenterImpl(
    private val view: MediaUploadView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : MediaUploadPresenter {

    private val scope = CoroutineScope(coroutineContext)

    /**
     * Runs view callbacks during construction, before the caller has stored this presenter.
     */
    init {
        view.initViews()
        view.setListeners()
    }

    /** Starts the upload record; a file that is not on the device goes back to the instructions. */
    override fun validateMedia(uploadType: String, mediaToVerify: Media) {
        // With no device path no request is sent, and the user goes back to the instructions.
        if (mediaToVerify.deviceFetchablePath == null) {
            view.showInstructions()
            return
        }
        scope.launch {
            val result = repository.performMediaUpload(180, MediaUploadRequest(mediaToVerify.displayName, uploadType, "started"))
            // Null for any non-success result and for a payload that is not a MediaUploadResponse.
            val response = (result as? Result.Success)?.data?.responseData as? MediaUploadResponse
            when {
                // Only a response that passes isValid starts the transfer.
                response != null && response.isValid() -> view.startMediaUpload(response, mediaToVerify)
                // A network IOException also shows the offline message. Other errors and invalid
                // responses show only the upload error.
                result is Result.Error && result.exception is IOException -> {
                    view.showMessage(R.string.message_offline_network)
                    view.showUploadError()
                }
                else -> view.showUploadError()
            }
        }
    }

    override fun completeMediaUpload(uploadType: String, fileMedia: Media) {
        scope.launch {
            val result = repository.performMediaUpload(181, MediaUploadRequest(fileMedia.displayName, uploadType, "completed"))
            val response = (result as? Result.Success)?.data?.responseData as? MediaUploadResponse
            // Every parsed response reaches the view. The success flag is true only when
            // uploadStatus is exactly "completed", so "started" gives false.
            if (response != null) view.onMediaUploadCompleted(response, response.uploadStatus == "completed")
            else view.showUploadError()
        }
    }
}
