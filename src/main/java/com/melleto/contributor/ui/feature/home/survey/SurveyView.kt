/*
 * Callbacks a survey presenter uses to drive its screen: loading state, moving between pages,
 * completion, termination and save errors.
 */
package com.melleto.contributor.ui.feature.home.survey

import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.data.entity.SurveyPage

interface SurveyView {
    fun onContentReceived(content: String)
    /** The survey's answers are kept: go on to what follows the survey. */
    fun onSurveyStart()
    fun onSurveyCompleted(surveyOfferCompleteResponse: SurveyCompleteResponse)
    fun onNextPage(surveyPage: SurveyPage)
    fun onPreviousPage(surveyPage: SurveyPage)
    fun onTerminated(terminationPerformedFromContainer: Boolean, completedSuccessfully: Boolean)
    fun onSurveyClosed()
    /**
     * SurveyPresenterImpl passes the survey's attribute value here.
     */
    fun onProfileSaveError(surveyRefCategory: String)
    fun onShowLoading()
    fun onHideLoading()
}
