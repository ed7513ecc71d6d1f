/*
 * Screen callbacks for a capture page: toolbar setup, showing the loaded page, requesting and
 * opening the next page, and messages given as string resources.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture

import androidx.annotation.StringRes
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.SurveyPage

interface OAuthCaptureView {
    var presenter: OAuthCapturePresenter
    fun bindClickListeners()
    fun onRetry()
    fun showPage(surveyPage: Page)
    fun requestSurveyPage()
    fun navigateToNextPage(nextSurveyPage: SurveyPage)
    fun showMessage(@StringRes resourceMessage: Int)
}
