/*
 * Callbacks WelcomePresenterImpl makes on the welcome card: two from its constructor, then the
 * loader, location-loading and result calls, and the switch to the feed.
 */
package com.melleto.contributor.ui.feature.home.feed.welcome_page

import com.melleto.contributor.data.entity.UserWelcomeCardArgs

/**
 * What WelcomePresenter hands back to the welcome card.
 */
interface WelcomeView {
    var presenter: WelcomePresenter
    fun bindClickListeners()
    fun initCommunity()
    fun showLoader()
    fun hideLoader()
    fun showValidationState(userFlagArgs: UserWelcomeCardArgs)
    fun showMessage(operationResult: Int)
    fun onParentRefresh()
    fun setLocationLoading(showHide: Boolean)
    fun onLocationValidated(successError: Boolean)
    fun showUserFeeds()
}
