package com.melleto.contributor.ui.feature.home.my_data.survey_partners.details

/**
 * The calls a survey partner's details screen makes.
 */
interface SurveyPartnerDetailsPresenter {
    fun loadPartnerDetails(partnerType: String)
    fun disconnectPartner(partnerType: String)
}
