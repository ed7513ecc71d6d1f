/*
 * Starts the job-completion screen and submits a survey rating.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import com.melleto.contributor.data.api.request.RateSurveyRequest

interface JobCompletionPresenter {
    fun start()
    fun submitRating(rateSurveyRequest: RateSurveyRequest)
}
