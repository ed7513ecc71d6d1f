/*
 * Each call launches on a scope built from the injected context, calls ProfileRepository and
 * reports to OAuthCaptureView. Any failure or unexpected result shows the generic error message.
 * The calls chain together. loadSurveyPage shows the page, and submitResponses saves answers and,
 * on success, asks the view to request the next page. requestSurvey then fetches that page for
 * navigateToNextPage.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture

import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.SurveyPageRequest
import com.melleto.contributor.data.api.request.SurveyPageTraversalRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The OAuth capture page of a survey: the page's capture block, the captured session kept as the
 * block's answer (it travels with the survey's answers), then the next page.
 */
class OAuthCapturePresenterImpl(
    private val view: OAuthCaptureView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : OAuthCapturePresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun loadSurveyPage(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int) {
        // Called before every load, so the view resets its toolbar even when the request then
        // fails.
        view.onRetry()
        scope.launch {
            when (val result = repository.getSurveyPageDetails(140, SurveyPageRequest(profileSurveyRequest, pageIndex))) {
                is Result.Success -> {
                    // Click listeners are bound only after a page arrives. The payload must be a
                    // Page.
                    view.bindClickListeners()
                    view.showPage(result.data.responseData as Page)
                }
                else -> view.showMessage(R.string.error_generic_message)
            }
        }
    }

    override fun requestSurvey(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int, traversalDirection: Int) {
        scope.launch {
            val result = repository.getNextSurveyPage(
                143,
                SurveyPageTraversalRequest(profileSurveyRequest, pageIndex, traversalDirection)
            )
            // Moves from pageIndex in the given direction, and the payload must be a SurveyPage.
            if (result is Result.Success) view.navigateToNextPage(result.data.responseData as SurveyPage)
            else view.showMessage(R.string.error_generic_message)
        }
    }

    override fun submitResponses(responses: List<InProcessSurveyResponse>) {
        scope.launch {
            // Only success matters here, and any data returned by the save is ignored.
            when (repository.saveCaptureResponses(141, responses)) {
                is Result.Success -> view.requestSurveyPage()
                else -> view.showMessage(R.string.error_generic_message)
            }
        }
    }
}
