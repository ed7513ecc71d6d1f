/*
 * The screen contract for a survey page: show it, go to the next page, and learn that answers were
 * updated or a request finished.
 */
package com.melleto.contributor.ui.feature.home.survey.question

import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.SurveyPage

interface QuestionView {
    var presenter: QuestionPresenter
    fun showSurveyPage(surveyPage: Page)
    fun navigateToNextPage(nextSurveyPage: SurveyPage)
    fun onResponsesUpdated()
    fun onRequestFinished()
}
