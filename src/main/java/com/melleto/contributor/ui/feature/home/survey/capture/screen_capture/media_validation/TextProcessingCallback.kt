package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation

import com.melleto.contributor.data.entity.FrameValidationResponse

/** Told when a processed frame of the recording is picked. */
interface TextProcessingCallback {
    fun onTextProcessed(textProcessingResult: FrameValidationResponse)
}
