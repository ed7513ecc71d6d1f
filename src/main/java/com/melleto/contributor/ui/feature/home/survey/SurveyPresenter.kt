/*
 * Contract for a native survey screen: start it, step between pages, submit its answers, and
 * report an offer's completion or the user's termination.
 */
package com.melleto.contributor.ui.feature.home.survey

import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.entity.SurveyPage

interface SurveyPresenter {
    fun saveProfileSurvey(profileSurveyRequest: ProfileSurveyRequest)
    /**
     * The implementation requests the page before currentPage.
     */
    fun saveAndNavigate(profileSurveyRequest: ProfileSurveyRequest, currentPage: SurveyPage)
    fun submitSurvey(surveyType: String, profileSurveyRequest: ProfileSurveyRequest)
    fun completeOffer(sampleRequestType: String, recordResponses: Boolean, completedCallbackUrl: String)
    fun terminateSurvey(terminatedFromContainer: Boolean, terminatedByUserCallbackUrl: String, sampleRequestId: Int)
}
