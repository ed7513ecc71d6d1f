package com.melleto.contributor.ui.feature.home.my_data.survey_partners.details

/**
 * What SurveyPartnerDetailsPresenter hands back to a survey partner's details screen.
 */
interface SurveyPartnerDetailsView {
    fun initViews()
    fun setupNavigateUp()
    fun showMessage(message: Int)
    fun showJobs(surveyPartnerJobsCollectionItems: MutableList<Comparable<*>>)
    fun onDisconnectResult(updatedStatus: Boolean)
    fun showErrorSnackbar()
}
