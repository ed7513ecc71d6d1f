/*
 * Opens a details screen for one text processing result when the adapter reports it. It passes the
 * result's file URI, and whether its content matched, as intent extras.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation

import android.app.Activity
import android.content.Intent
import com.melleto.contributor.data.entity.FrameValidationResponse
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.details.TextProcessingDetailsActivity

class ResultListener(private val activity: ContentValidationActivity) : TextProcessingCallback {

    override fun onTextProcessed(textProcessingResult: FrameValidationResponse) {
        val intent = Intent(activity, TextProcessingDetailsActivity::class.java).apply {
            this.putExtra("EXTRA_ARGUMENTS_DATA", textProcessingResult.fileURI)
            this.putExtra(
                "EXTRA_ARGUMENTS_TEXT_VALIDATION_RESULT",
                textProcessingResult.contentValidationResponse.contentMatched
            )
        }
        // Launched from the owning ContentValidationActivity, so the details screen opens on top
        // of the results list.
        activity.startActivityForResult(intent, Activity.RESULT_OK)
    }
}
