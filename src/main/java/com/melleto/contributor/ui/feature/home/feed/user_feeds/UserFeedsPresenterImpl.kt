/*
 * requestPage runs its three requests one after another in a coroutine on the injected context.
 * The offers request comes first, and its failure ends the load. Stats and refer-a-friend status
 * follow, and their failures only drop the stats row or turn refer off. feedItems turns the parsed
 * feed into the item kinds FeedAdapter renders, and the result goes to the view in one
 * onFeedItemsLoaded call. requestFeed just runs requestPage.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.request.OffersRequest
import com.melleto.contributor.data.api.response.ContentItem
import com.melleto.contributor.data.api.response.Feed
import com.melleto.contributor.data.api.response.FeedStats
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.Stories
import com.melleto.contributor.data.entity.UserReferFriendStatus
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.NotificationAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Loads the feed list: the stories row, the stats, then a header and the offers, with the
 * refer-a-friend setting.
 */
class UserFeedsPresenterImpl(
    private val view: UserFeedsView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : UserFeedsPresenter {

    private val scope = CoroutineScope(coroutineContext)
    private val gson = Gson()

    /**
     * The view is set up and its scroll listener attached when the presenter is built, before any
     * request.
     */
    init {
        view.initFeedView()
        view.attachScrollListener()
    }

    override fun requestPage(pageFlow: NotificationAction) {
        scope.launch {
            // Flow type 5 skips every request and the loader and reports an empty list with refer
            // off.
            if (pageFlow.type == 5) {
                view.onFeedItemsLoaded(pageFlow, false, emptyList())
                return@launch
            }
            view.showLoader()
            val feed = profileRepository.getOffers(150, OffersRequest("-priority", 1, 1))
            // Only this failure path calls hideLoader, and the error is then reported through
            // onError.
            if (feed is Result.Error) {
                view.hideLoader()
                onError(feed.exception)
                return@launch
            }
            val stats = profileRepository.getStatsDetail(151)
            val referStatus = profileRepository.getUserReferFriendStatus(152)
            // Any failed or unexpected refer-status result counts as disabled.
            val referEnabled =
                ((referStatus as? Result.Success)?.data?.responseData as? UserReferFriendStatus)?.isReferFriendEnabled ?: false
            val items = feedItems(
                (feed as? Result.Success)?.data?.responseData as? Feed,
                (stats as? Result.Success)?.data?.responseData as? FeedStats
            )
            view.onFeedItemsLoaded(pageFlow, referEnabled, items)
        }
    }

    override fun requestFeed(pageFlow: NotificationAction, offers: List<OfferResponse>, properties: List<JsonObject>) {
        requestPage(pageFlow)
    }

    private fun feedItems(feed: Feed?, stats: FeedStats?): List<Comparable<*>> {
        val items = ArrayList<Comparable<*>>()
        // Each story and offer is parsed from its JSON with Gson, and stories are converted with
        // toStoryItem.
        val stories = feed?.stories.orEmpty()
            .map { gson.fromJson(it.item, ContentItem::class.java).toStoryItem() }
        if (stories.isNotEmpty()) items.add(Stories(stories))
        if (stats != null) {
            // Tells the stats row whether a stories row sits above it. For example, no stories,
            // stats and two offers give [stats, "offers", o1, o2] with displayWithUserStories
            // false.
            stats.displayWithUserStories = stories.isNotEmpty()
            items.add(stats)
        }
        val offers = feed?.offers.orEmpty()
            .map { gson.fromJson(it.item, OfferResponse::class.java) }
        if (offers.isNotEmpty()) {
            // This String becomes FeedAdapter's offers header row. Its text is not shown, and
            // FeedAdapter.setOffers removes it along with the offers.
            items.add("offers")
            items.addAll(offers)
        }
        return items
    }

    private fun onError(exception: Exception) {
        // Offline errors use a string resource. Remote errors show the API message, then its
        // detail, then an empty string, and show nothing when the body is not an APIErrorBase.
        when (exception) {
            is IOException -> view.showMessageResId(R.string.message_offline_network)
            is RemoteDataSourceException ->
                (exception.error as? APIErrorBase)?.let { view.showMessage(it.error.message ?: it.detail ?: "") }
            else -> view.showMessage(exception.message ?: "")
        }
    }
}
