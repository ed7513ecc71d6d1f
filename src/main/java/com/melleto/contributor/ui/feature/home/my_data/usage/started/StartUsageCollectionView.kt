package com.melleto.contributor.ui.feature.home.my_data.usage.started

import com.melleto.contributor.data.api.response.SurveyCompleteResponse

/** The start screen of a usage collection offer as its presenter drives it. */
interface StartUsageCollectionView {
    var presenter: StartUsageCollectionPresenter
    fun onPrepareStyle()
    fun initClickListeners()
    suspend fun registerUsageMonitor()
    fun onRegistrationResult(offerStartedSuccessfully: Boolean)
    fun launchJobCompletion(surveyCompleteResponse: SurveyCompleteResponse)
    fun showLoader()
    fun hideLoader()
}
