/*
 * Declares the call that turns one frame image into its processed text.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.details

import android.net.Uri

interface TextProcessingDetailsPresenter {
    fun processImage(imageUri: Uri)
}
