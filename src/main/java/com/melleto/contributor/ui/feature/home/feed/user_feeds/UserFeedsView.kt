/*
 * Callbacks a presenter drives on the feed list: the loader, messages as text or as a string
 * resource, data changes, and the loaded feed items with their page flow and the refer-a-friend
 * switch.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import com.melleto.contributor.utils.NotificationAction

/**
 * What UserFeedsPresenter hands back to the feed list.
 */
interface UserFeedsView {
    var presenter: UserFeedsPresenter
    fun showLoader()
    fun hideLoader()
    fun initFeedView()
    fun onFeedDataChanged()
    fun showMessage(operationResult: String)
    fun showMessageResId(operationResult: Int)
    fun onFeedItemsLoaded(pageFlow: NotificationAction, referAFriendEnabled: Boolean, feedItems: List<Comparable<*>>)
    fun attachScrollListener()
}
