/*
 * Callbacks that FeedPresenterImpl drives: loader, messages and dialogs, tab selection and reload,
 * and the switch between the welcome card and the user feeds.
 */
package com.melleto.contributor.ui.feature.home.feed

import com.melleto.contributor.data.entity.UserWelcomeCardArgs

/**
 * What FeedPresenter hands back to the feed tab.
 */
interface FeedView {
    fun showLoader()
    fun hideLoader()
    fun showMessageRes(operationResult: Int)
    fun showDialog(msg: String?)
    fun showSnackbar2(operationResult: String)
    fun bindHome()
    fun selectFeedTab()
    fun reloadPage()
    fun showWelcomeCard(userFlagArgs: UserWelcomeCardArgs)
    fun onResumeFeed()
    fun showUserFeeds()
}
