package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent
import android.net.Uri
import android.view.ViewTreeObserver
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.data.api.request.UpdateStoryStatusType
import com.melleto.contributor.data.api.response.ContentItem
import com.melleto.contributor.data.api.response.Link
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.ext.openCustomTab
import com.melleto.contributor.ext.runIf
import com.melleto.contributor.ext.updateStoryStatus
import com.melleto.contributor.ui.feature.home.feed.FeedAdapter
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.feed.view_holder.FeedItemsAdapter
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.NotificationAction
import logging.Logger

internal class UserFeedsFragment : Fragment() {

    // --- Properties ---
    private var pendingRefresh = false
    private var selectedContentItem: ContentItem? = null
    private var scrollPosition = 0
    private val startPage = 0
    private var feedAdapter: FeedAdapter? = null

    /**
     * Created on first use, so every caller shares one StoryCallbacks bound to this fragment.
     */
    private val storyActionsDelegate = lazy<StoryActions> {
        StoryCallbacks(this)
    }
    /**
     * Scoped to the parent fragment so sibling fragments share this view model;
     * requireParentFragment throws if there is no parent.
     */
    private val feedViewModel: FeedViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val storyActions by storyActionsDelegate

    private class StoryCallbacks(private val fragment: UserFeedsFragment) :
        StoryActions {
        override fun onStoryFinished(storyId: Int) {
            val rvUserFeeds =
                fragment.requireView().findViewById<RecyclerView>(ViewIds.rvUserFeeds)
            // Holders exist only for laid-out rows, so if the row at scrollPosition is off screen
            // this is null and nothing happens.
            val viewHolder = rvUserFeeds.findViewHolderForAdapterPosition(
                fragment.scrollPosition
            )
            (viewHolder?.itemView as? RecyclerView)?.let { contentRv ->
                val rvStoriesAdapter = contentRv.adapter
                if (rvStoriesAdapter is FeedItemsAdapter) {
                    rvStoriesAdapter.finishStory(storyId)
                }
            }

            // While pendingRefresh is true, the extra item added by updateContentItem sits at
            // index startPage, so finishing the story removes it and clears the selection.
            if (fragment.pendingRefresh) {
                fragment.feedAdapter?.items?.removeAt(fragment.startPage)
                fragment.feedAdapter?.notifyItemRemoved(fragment.startPage)
                fragment.pendingRefresh = false
                fragment.selectedContentItem = null
            }
        }

        override fun onStoryReset() {
            val rvUserFeeds =
                fragment.requireView().findViewById<RecyclerView>(ViewIds.rvUserFeeds)
            val viewHolder = rvUserFeeds.findViewHolderForAdapterPosition(
                fragment.scrollPosition
            )
            (viewHolder?.itemView as? RecyclerView)?.let { contentRv ->
                val rvStoriesAdapter = contentRv.adapter
                if (rvStoriesAdapter is FeedItemsAdapter) {
                    rvStoriesAdapter.resetStories()
                }
            }
        }

        override fun onStoryShown(storyId: Int) {
            val rvUserFeeds =
                fragment.requireView().findViewById<RecyclerView>(ViewIds.rvUserFeeds)

            // Waits until the list has a non-zero size, then removes itself so the scroll runs
            // once.
            rvUserFeeds.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (rvUserFeeds.measuredWidth > 0 && rvUserFeeds.measuredHeight > 0) {
                        rvUserFeeds.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val viewHolder = rvUserFeeds.findViewHolderForAdapterPosition(
                            fragment.scrollPosition
                        )
                        (viewHolder?.itemView as? RecyclerView)?.let { contentRv ->
                            val rvStoriesAdapter = contentRv.adapter
                            if (rvStoriesAdapter is FeedItemsAdapter) {
                                rvStoriesAdapter.scrollToStory(storyId)
                            }
                        }
                    }
                }
            })

            // Sent right away, without waiting for the layout pass above.
            fragment.requireContext().updateStoryStatus(
                    buildStatusRequest(storyId, UpdateStoryStatusType.SEEN)
            )
        }

        override fun onStoryDismissed(storyId: Int) {
            val rvUserFeeds =
                fragment.requireView().findViewById<RecyclerView>(ViewIds.rvUserFeeds)
            val viewHolder = rvUserFeeds.findViewHolderForAdapterPosition(
                fragment.scrollPosition
            )
            (viewHolder?.itemView as? RecyclerView)?.let { contentRv ->
                val rvStoriesAdapter = contentRv.adapter
                if (rvStoriesAdapter is FeedItemsAdapter) {
                    rvStoriesAdapter.dismissStory(storyId)
                }
            }
        }
    }

    private object RelaunchCountIncrementer : () -> Unit {
        override fun invoke() {
            // Stores the refer-friends relaunch count (0 when absent) increased by one
            val preferences = AppPreferences.getSharedPreferences()
            val relaunchCount = AppPreferences.getSharedPreferences().getInt("app_relaunch_count_refer_friends_modal", 0)
            AppPreferences.putValue(preferences, "app_relaunch_count_refer_friends_modal", relaunchCount + 1)
        }
    }
    private object ModalIntentInitializer : (Intent) -> Unit {
        override fun invoke(modalIntent: Intent) {
            modalIntent.putExtra("EXTRA_ARGUMENT_OPEN_MODE_MODAL", true)
        }
    }
    private class EventReceiver(private val fragment: UserFeedsFragment) : (WrappedEvent) -> Unit {
        override fun invoke(receivedEvent: WrappedEvent) {
            Logger.d("Event Received $receivedEvent")
            // Other event types, and data that is not a NotificationAction, are ignored.
            if (receivedEvent.type == "REFRESH_USER_OFFERS") {
                (receivedEvent.data as? NotificationAction)?.let {
                    fragment.loadPage(it)
                }
            }
        }
    }

    // --- Navigation ---
    private fun openAppLink(uri: Uri) {
        RootActivity.navigateWithUri(requireActivity(), uri)
    }

    private fun launchUsageFlow() {
        activity?.let(RootActivity.Companion::launchUsageActivity)
    }

    private fun openOfferActivity(offer: OfferResponse, offerType: String) {
        val openHitIntent = createOpenHitActivityIntent(offer, offerType)
        startActivityForResult(openHitIntent, Constants.OPEN_HIT_REQUEST_CODE)
    }

    private fun handleContentLink(link: Link) {
        // The custom tab opens whenever stepLink is set, even if a modal is shown too.
        link.stepLink?.let { requireContext().openCustomTab(it) }
        val isModalOpen = link.isModalOpen
        if (isModalOpen) {
            // Bumps the stored relaunch count before the dialog is shown.
            RelaunchCountIncrementer()
            ReferFriendsDialog().showNewInstance(
                parentFragmentManager,
                ModalIntentInitializer
            )
        }
    }

    private fun loadPage(action: NotificationAction) {
        feedViewModel.loadPage(action.type.name)
    }

    // --- Intents ---
    private fun createOpenHitActivityIntent(offer: OfferResponse, offerType: String): Intent {
        // Throws if the fragment is detached, instead of building an intent without a Context.
        val context = context ?: throw IllegalStateException("UserFeedsFragment not attached to Context")
        val openHitActivityIntent = Intent(context, JobActivity::class.java)
        openHitActivityIntent.putExtra("EXTRA_ARGUMENTS_DATA", offer)
        openHitActivityIntent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", offerType)
        return openHitActivityIntent
    }

    private class UserFeedsItemListener(private val fragment: UserFeedsFragment) : FeedItemFactory {

        override fun reportCurrentStoryStatus() {
            // Nothing is reported when no item is selected.
            val contentItem = fragment.selectedContentItem ?: return
            getStoryActions().onStoryFinished(contentItem.id)
        }

        override fun getStoryActions(): StoryActions {
            return fragment.storyActions
        }

        override fun refreshFeed() {
            fragment.launchUsageFlow()
        }

        override fun handleOfferClick(offerResponse: OfferResponse) {
            if (offerResponse.url == "measuresurvey://embedded") {
                val embeddedSurveySetup: (Intent) -> Unit = { surveyIntent ->
                    surveyIntent.putExtra("EXTRA_ARGUMENTS_DATA", offerResponse)
                    surveyIntent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "EMBEDDED_SURVEY")
                }
                val context = fragment.context!!
                val surveyIntent = Intent(context, JobActivity::class.java)
                embeddedSurveySetup(surveyIntent)
                fragment.startActivityForResult(surveyIntent, 110, null)
            } else {
                // Offers with no sampleRequestType are not opened.
                offerResponse.sampleRequestType?.let { fragment.openOfferActivity(offerResponse, it) }
            }
        }

        override fun updateContentItem(contentItem: ContentItem) {
            // Only an explicit false sends OPENED; a null opened flag sends nothing.
            runIf(contentItem.opened == false) {
                fragment.requireContext().updateStoryStatus(
                    buildStatusRequest(contentItem.id, UpdateStoryStatusType.OPENED)
                )
            }

            // Keeps the invariant that at most one extra item sits at index startPage, and
            // selectedContentItem is that item exactly when pendingRefresh is true.
            if (!fragment.pendingRefresh) {
                fragment.feedAdapter?.items?.add(fragment.startPage, contentItem)
                fragment.feedAdapter?.notifyItemInserted(fragment.startPage)
                fragment.pendingRefresh = true
                fragment.selectedContentItem = contentItem
            } else {
                // A null selection compares against -1, so it matches only an item whose id is -1.
                if (contentItem.id == fragment.selectedContentItem?.id ?: -1) {
                    // The same item again toggles it off: it is removed and the selection cleared.
                    fragment.feedAdapter?.items?.removeAt(fragment.startPage)
                    fragment.feedAdapter?.notifyItemRemoved(fragment.startPage)
                    fragment.pendingRefresh = false
                    fragment.selectedContentItem = null
                } else {
                    // A different item replaces the current one at index startPage, so the list
                    // never holds two.
                    fragment.feedAdapter?.items?.removeAt(fragment.startPage)
                    fragment.feedAdapter?.notifyItemRemoved(fragment.startPage)
                    fragment.feedAdapter?.items?.add(fragment.startPage, contentItem)
                    fragment.feedAdapter?.notifyItemInserted(fragment.startPage)
                    fragment.pendingRefresh = true
                    fragment.selectedContentItem = contentItem
                }
            }
        }

        override fun openContentLink(contentLink: Link) {
            fragment.handleContentLink(contentLink)
        }

        override fun openLink(link: String) {
            val parsedUri = link.toUri()
            val scheme = parsedUri.scheme
            // matches needs the whole scheme to match, so only lowercase "http" or "https" opens a
            // custom tab. Anything else, including a missing scheme or "HTTP", goes to in-app
            // navigation.
            if (scheme != null && "^(http|https)".toRegex().matches(scheme)) {
                fragment.requireContext().openCustomTab(link)
            } else {
                fragment.openAppLink(parsedUri)
            }
        }
    }
}
