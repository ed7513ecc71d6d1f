/*
 * Screen callbacks for one media upload: setup, return to the instructions, starting the file
 * transfer with the server's response, completion with a success flag, and errors.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.media_upload

import androidx.annotation.StringRes
import com.melleto.contributor.data.api.response.MediaUploadResponse
import com.melleto.contributor.data.entity.Media

interface MediaUploadView {
    var presenter: MediaUploadPresenter
    fun initViews()
    fun setListeners()
    fun showInstructions()
    fun startMediaUpload(mediaUploadResponse: MediaUploadResponse, fileMedia: Media)
    fun onMediaUploadCompleted(mediaUploadResponse: MediaUploadResponse, isSuccessful: Boolean)
    fun showUploadError()
    fun showMessage(@StringRes resourceMessage: Int)
}
