/*
 * Contract for a capture page: load the page, move to another page in a given direction, and save
 * the capture answers.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture

import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse

interface OAuthCapturePresenter {
    fun loadSurveyPage(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int)
    /**
     * CapturePageFragment passes 1 to move forward.
     */
    fun requestSurvey(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int, traversalDirection: Int)
    fun submitResponses(responses: List<InProcessSurveyResponse>)
}
