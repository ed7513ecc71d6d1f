/*
 * Two load calls keyed by the page flow; requestFeed additionally receives offers and JSON
 * properties.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.utils.NotificationAction

/**
 * The calls the feed list makes.
 */
interface UserFeedsPresenter {
    fun requestPage(pageFlow: NotificationAction)
    fun requestFeed(pageFlow: NotificationAction, offers: List<OfferResponse>, properties: List<JsonObject>)
}
