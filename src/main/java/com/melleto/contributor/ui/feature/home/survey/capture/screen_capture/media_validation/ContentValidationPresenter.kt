/*
 * Declares the one call that starts loading a recording's content validation results for display.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation

import com.melleto.contributor.data.entity.ContentValidationRequest

interface ContentValidationPresenter {
    fun loadRequest(contentValidationRequest: ContentValidationRequest)
}
