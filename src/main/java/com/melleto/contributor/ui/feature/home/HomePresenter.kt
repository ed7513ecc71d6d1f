/*
 * Declares what the home screen asks for: the signed-in user and community, a version check, a
 * user refresh, token and identifier updates, logout, the feed's job callbacks and offer
 * acceptance. HomePresenterImpl carries them out and answers through HomeView.
 */
package com.melleto.contributor.ui.feature.home

import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.api.request.UpdateTokenRequest

/**
 * The calls the home screen makes.
 */
interface HomePresenter {
    fun loadUserInfo()
    fun loadOnboardingCommunity()
    fun checkAppVersion()
    fun refreshUser()
    fun trackAppEvent(source: String)
    fun updateAppsFlyerIdentifier(updateAppsFlyerIdentifier: UpdateAppsFlyerIdentifier)
    fun updateFirebaseToken(updateTokenRequest: UpdateTokenRequest)
    fun onAccountHoldAction()
    fun logoutUser()
    fun sendJobFailedCallback(wrapper: JobCallbackWrapper)
    fun sendJobTerminatedCallback(wrapper: JobCallbackWrapper)
    fun acceptOffer(offerId: Int)
}
