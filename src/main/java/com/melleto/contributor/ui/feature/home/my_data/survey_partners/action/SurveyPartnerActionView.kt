package com.melleto.contributor.ui.feature.home.my_data.survey_partners.action

import com.melleto.contributor.data.api.response.ExternalSurveyPartnerProfileItem

/**
 * What SurveyPartnerActionPresenter hands back to the connect/success screen of a survey partner.
 */
interface SurveyPartnerActionView {
    fun initViews()
    fun bindClickListeners()
    fun showGenericError()
    fun onProfileRefsLoaded(profileRefs: List<ExternalSurveyPartnerProfileItem>)
    fun onDecline()
    fun onUpdateResult(updatedSuccessfully: Boolean)
}
