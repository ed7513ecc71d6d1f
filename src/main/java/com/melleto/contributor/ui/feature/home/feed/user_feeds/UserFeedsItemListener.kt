/*
 * Implemented by the feed screen. FeedAdapter forwards offer and data-collection taps here and
 * fetches the story callbacks and actions for each stories row.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.OfferResponse

/**
 * What the feed's rows report to the feed list.
 */
interface UserFeedsItemListener {
    fun getStoryCallbacks(): StoryCallbacks
    fun getStoryActions(): StoryActions
    fun onOfferClicked(offerResponse: OfferResponse, sampleRequestType: String)
    fun onDataCollectionClicked()
    fun onStoryScrollRequested(recyclerView: RecyclerView, position: Int)
}
