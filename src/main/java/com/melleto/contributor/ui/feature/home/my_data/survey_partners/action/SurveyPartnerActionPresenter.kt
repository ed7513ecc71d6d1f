package com.melleto.contributor.ui.feature.home.my_data.survey_partners.action

import com.melleto.contributor.data.api.request.UpdateOffers

/**
 * The calls the survey partner's connect screen makes.
 */
interface SurveyPartnerActionPresenter {
    fun loadProfileRefs(partnerType: String)
    fun connectSurveyPartner(profileRefs: List<String>, partnerType: String)
    fun updateOffers(updateOffers: UpdateOffers)
}
