/*
 * The calls a native survey page makes: load a page by index, save or clear in-progress answers,
 * and submit the page to move on in a direction.
 */
package com.melleto.contributor.ui.feature.home.survey.question

import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse

interface QuestionPresenter {
    fun fetchSurveyPage(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int)
    fun saveInProcessResponses(inProcessResponses: List<InProcessSurveyResponse>)
    fun onResponseIncomplete(questionId: String)
    fun submitSurveyPage(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int, traversalDirection: Int)
}
