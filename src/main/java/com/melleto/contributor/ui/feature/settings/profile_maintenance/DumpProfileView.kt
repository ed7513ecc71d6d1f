/*
 * Callbacks the profile-dump presenter drives: listener setup once, then the list of stored
 * answers.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance

import com.melleto.contributor.data.entity.SurveyResponse

interface DumpProfileView {
    fun setupListeners()
    fun showSurveyResponses(surveyResponse: List<SurveyResponse>)
}
