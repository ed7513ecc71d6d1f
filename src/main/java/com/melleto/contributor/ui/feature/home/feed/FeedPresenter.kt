/*
 * Three entry points, each taking the NotificationAction of the page flow that triggered it.
 */
package com.melleto.contributor.ui.feature.home.feed

import com.melleto.contributor.utils.NotificationAction

/**
 * The calls the feed tab makes.
 */
interface FeedPresenter {
    fun loadFeedPage(pageFlow: NotificationAction)
    fun loadUserFeeds(pageFlow: NotificationAction)
    fun refreshUserBalance(pageFlow: NotificationAction)
}
