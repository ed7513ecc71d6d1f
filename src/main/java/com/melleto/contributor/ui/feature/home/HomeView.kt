/*
 * Callbacks HomePresenterImpl uses to hand loaded data, errors, the force-update prompt and logout
 * back to the home screen.
 */
package com.melleto.contributor.ui.feature.home

import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.User

/**
 * What HomePresenter hands back to the home screen.
 */
interface HomeView {
    fun onUserLoaded(userInfo: User)
    fun onNetworkError()
    fun onBoardingCommunityLoaded(onboardingCommunity: Community)
    fun onUserUpdated(userInfo: User)
    fun showResultMessage(operationResult: Int)
    fun showForceUpdate()
    fun showMessage(operationResult: String)
    fun showRefreshing()
    fun hideRefreshing()
    fun showError(content: String)
    fun onDataLoaded()
    fun logout()
}
