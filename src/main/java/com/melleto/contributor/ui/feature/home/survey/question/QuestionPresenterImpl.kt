/*
 * Carries a survey page's requests to the repository in coroutines on the given context and
 * reports back to the view. Page loads and submits pass the page data to the view on success and
 * report any other outcome through onRequestFinished. Saving and clearing answers always end in
 * onResponsesUpdated, whatever the repository returns.
 */
package com.melleto.contributor.ui.feature.home.survey.question

import com.melleto.contributor.data.api.request.ClearResponseRequest
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.SurveyPageRequest
import com.melleto.contributor.data.api.request.SurveyPageTraversalRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** One page of a native survey: its questions, the answers kept while it is open, and Next. */
class QuestionPresenterImpl(
    private val view: QuestionView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : QuestionPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun fetchSurveyPage(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int) {
        scope.launch {
            // Any result other than Success, whether an error or something else, just ends the
            // request on the view.
            when (val result = repository.getSurveyPageDetails(140, SurveyPageRequest(profileSurveyRequest, pageIndex))) {
                is Result.Success -> view.showSurveyPage(result.data.responseData as Page)
                else -> view.onRequestFinished()
            }
        }
    }

    override fun saveInProcessResponses(inProcessResponses: List<InProcessSurveyResponse>) {
        // Copied before launching, so changes the caller makes to its list after this call don't
        // reach the coroutine's save.
        val responses = inProcessResponses.toList()
        scope.launch {
            repository.saveSurveyInProcessResponse(141, responses)
            view.onResponsesUpdated()
        }
    }

    override fun onResponseIncomplete(questionId: String) {
        scope.launch {
            // Clears the stored answer for this question id; the view is told of the update even
            // if the clear fails.
            repository.clearSurveyInProcessResponse(142, ClearResponseRequest(questionId))
            view.onResponsesUpdated()
        }
    }

    override fun submitSurveyPage(profileSurveyRequest: ProfileSurveyRequest, pageIndex: Int, traversalDirection: Int) {
        scope.launch {
            // The index and traversalDirection go to the repository unchanged, and the view
            // navigates to whatever page it returns.
            val result = repository.getNextSurveyPage(
                143,
                SurveyPageTraversalRequest(profileSurveyRequest, pageIndex, traversalDirection)
            )
            if (result is Result.Success) view.navigateToNextPage(result.data.responseData as SurveyPage)
            else view.onRequestFinished()
        }
    }
}
