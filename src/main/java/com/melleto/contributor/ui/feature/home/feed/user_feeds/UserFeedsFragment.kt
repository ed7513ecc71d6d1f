/*
 * Shows the user's home feed in a RecyclerView and sends taps on its offers, stories and
 * data-collection card to other screens, then patches the list when those screens return.
 * UserFeedsPresenter fetches pages and calls back onFeedItemsLoaded, which replaces, filters or
 * marks the adapter's items depending on the page flow type. Events from the parent fragment's
 * ScreenEventViewModel, observed while the view exists, trigger reloads, the refer-a-friend check
 * and story follow-ups. Activity results for request codes 101, 110 and 113 remove or insert
 * offers after a short Handler delay, then re-request the feed if no property items remain. Two
 * fields are shared across these paths: selectedContentItem gates story taps, and scrollPosition
 * tells the story callbacks which feed row holds the nested stories list.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.JobRequest
import com.melleto.contributor.data.api.request.UpdateStories
import com.melleto.contributor.data.api.request.UpdateStoryStatusRequest
import com.melleto.contributor.data.api.request.UpdateStoryStatusType
import com.melleto.contributor.data.api.response.ContentItem
import com.melleto.contributor.data.api.response.Link
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.AppAndBrowserDataCollectionJobs
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.domain.contract.UsagePermissionContract
import com.melleto.contributor.ext.buildSnackbar
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.launchSafely
import com.melleto.contributor.ext.openCustomTab
import com.melleto.contributor.ext.openInternalLink
import com.melleto.contributor.ext.parseStepIndex
import com.melleto.contributor.ext.filterOffers
import com.melleto.contributor.ext.filterProperties
import com.melleto.contributor.ext.filterPropertyItems
import com.melleto.contributor.ext.permissionStatusOf
import com.melleto.contributor.ext.runIf
import com.melleto.contributor.ext.safeCall
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.updateStoryStatus
import com.melleto.contributor.ext.whenTrue
import com.melleto.contributor.helper.EventObserver
import com.melleto.contributor.helper.ModalSnackbar
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.feed.FeedAdapter
import com.melleto.contributor.ui.feature.home.feed.FeedFragment
import com.melleto.contributor.ui.feature.home.feed.FeedItemDecoration
import com.melleto.contributor.ui.feature.home.feed.view_holder.FeedItemsAdapter
import com.melleto.contributor.ui.feature.home.my_data.OngoingJobsIntentExtras
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.NotificationAction
import com.melleto.contributor.utils.AppPreferences
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.android.synthetic.main.fragment_user_feeds.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

class UserFeedsFragment : BaseFragment(), UserFeedsView {

    /**
     * Stays null until initFeedView runs createFeedAdapter, and every use is null-safe, so list
     * updates that arrive before setup do nothing.
     */
    private var feedAdapter: FeedAdapter? = null
    /**
     * Assigned in onActivityCreated, which then requests the first page through it.
     */
    override lateinit var presenter: UserFeedsPresenter
    /**
     * Taken from the host BaseActivity in initFeedView; its primary color becomes accentColor.
     */
    private lateinit var onBoardingCommunity: Community
    /**
     * Kept so showSeeNewOffers builds a new snackbar only when none is shown, and so onDestroy can
     * dismiss it.
     */
    private var seeNewOffersSnackbar: Snackbar? = null

    /**
     * Default accent for snackbars and the adapter. initFeedView replaces it with the community's
     * primary color before creating the adapter, so the adapter gets the community color.
     */
    private var accentColor = "#5D38FA"

    /**
     * Adapter index of the item that onStoryFinished removes when pendingRefresh is set.
     */
    private val startPage: Int = 1
    /**
     * When true, the next onStoryFinished removes the item at startPage, clears the story
     * selection and resets this flag.
     */
    private var pendingRefresh = false
    /**
     * Adapter position of the feed row holding the nested stories list. waitForFeedAndShow scrolls
     * back to it after a full reload, and StoryStatusCallbacks looks up that row's view holder by
     * it.
     */
    private var scrollPosition = 0


    /**
     * Scoped to the parent fragment, so this fragment shares one instance, and its event stream,
     * with the parent.
     */
    private val referralViewModel: ScreenEventViewModel by viewModels({ requireParentFragment() })
    private val feedObserver: Observer<in ScreenEvent> by lazy {
        // Dispatches on the event's type string and ignores unknown types. For STORY_TIME_OFF the
        // data is expected to be an array of [Boolean, ContentItem]. With true the feed is moving
        // to the next story, so only the selection is cleared. With false the item's first link is
        // opened.
        EventObserver<WrappedEvent> { event ->
            event.let { screenEvent ->
                when (screenEvent.type) {
                    "INIT_FEED_VIEW" -> loadPage()
                    "USER_REFER_PREF" -> checkReferFriendPref()
                    "REFRESH_USER_OFFERS" -> EventReceiver(this)(screenEvent)
                    "STORY_TIME_OFF" -> {
                        // Both element types are checked before casting, so a payload of any other
                        // shape is ignored.
                        if (screenEvent.data is Array<*>) {
                            val arrayAny = screenEvent.data as Array<Any>
                            if (arrayAny[0] is Boolean && arrayAny[1] is ContentItem) {
                                val isGoToNextStory = arrayAny[0] as Boolean
                                val contentItem = arrayAny[1] as ContentItem
                                if (isGoToNextStory) {
                                    selectedContentItem = null
                                } else {
                                    // Clearing the selection when the item has no link lets
                                    // onStoryClicked accept the next tap.
                                    contentItem.links?.firstOrNull()?.let { handleContentLink(it) } ?: run { selectedContentItem = null }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs on every scroll callback, so it fires many times per gesture; showSeeNewOffers keeps a
     * second snackbar from being built while one is shown.
     */
    private val scrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkNewOffersVisible()
            }
        }
    }
    /**
     * Handles story taps from the adapter (through itemBinder). It records the tapped item,
     * reports OPENED for an unopened story and follows the item's first link.
     */
    private val feedViewModel: StoryCallbacks by lazy {
        object : StoryCallbacks {
            override fun onStoryClicked(contentItem: ContentItem) {
                // selectedContentItem works as a lock: further taps are ignored until
                // STORY_TIME_OFF or onStoryFinished (with pendingRefresh) clears it.
                if (selectedContentItem == null) {
                    selectedContentItem = contentItem
                    // OPENED is reported only when opened is exactly false; a null or true value
                    // skips the request.
                    runIf(contentItem.opened == false) {
                        requireContext().updateStoryStatus(
                            buildStatusRequest(contentItem.id, UpdateStoryStatusType.OPENED)
                        )
                    }
                    contentItem.links?.firstOrNull()?.let { handleContentLink(it) }
                }
            }
        }
    }
    /**
     * Listener handed to FeedAdapter. It routes each item action to the matching fragment method
     * and exposes the two story callback objects.
     */
    private val itemBinder: UserFeedsItemListener by lazy {
        object : UserFeedsItemListener {
            override fun getStoryCallbacks(): StoryCallbacks = feedViewModel

            override fun getStoryActions(): StoryActions = storyActions

            override fun onOfferClicked(offerResponse: OfferResponse, sampleRequestType: String) {
                openOffer(offerResponse, sampleRequestType)
            }

            override fun onDataCollectionClicked() {
                launchUsageFlow()
            }

            override fun onStoryScrollRequested(recyclerView: RecyclerView, position: Int) {
                scrollToItemAndClick(recyclerView, position)
            }
        }
    }

    private var selectedContentItem : ContentItem? = null
    private var modalSnackbar :ModalSnackbar? = null
    private val shortDelay = 500L
    private val longDelay = 1000L

    override fun getScreenName(): String? = null

    override fun getLayoutId(): Int = R.layout.fragment_user_feeds

    /**
     * The loader belongs to the parent; if the parent is not a FeedFragment, nothing happens.
     */
    override fun showLoader() {
        (parentFragment as? FeedFragment)?.showLoader()
    }

    override fun hideLoader() {
        (parentFragment as? FeedFragment)?.hideLoader()
    }

    /**
     * Order matters: accentColor must be set before setupRecyclerView so the new adapter is built
     * with the community color. The cast throws if the host is not a BaseActivity.
     */
    override fun initFeedView() {
        onBoardingCommunity = (activity as BaseActivity).getOnboardingCommunity()
        accentColor = onBoardingCommunity.colorProperties.primary
        setupRecyclerView()
        (activity as? HomeActivity)?.setSwipeEnabled(true)
    }

    override fun onFeedDataChanged() {
        (parentFragment as? FeedFragment)?.onFeedDataChanged()
    }

    /**
     * If the view is already gone, the message is dropped.
     */
    override fun showMessage(operationResult: String) {
        view?.let {
            it.showSnackbar(operationResult, color = accentColor)
        }
    }

    /**
     * Resolves the string resource, then shows it the same way as showMessage.
     */
    override fun showMessageResId(operationResult: Int) {
        view?.let {
            it.showSnackbar(getString(operationResult), color = accentColor)
        }
    }

    /**
     * Type 0 replaces the whole list, type 4 passes only the OfferResponse items to setOffers, and
     * type 5 parses value as an index for setOfferIndex. Any other type only hides the loader.
     */
    override fun onFeedItemsLoaded(pageFlow: NotificationAction, referAFriendEnabled: Boolean, feedItems: List<Comparable<*>>) {
        when (pageFlow.type) {
            // replace the whole feed
            0 -> {
                // The list is changed in place because the adapter keeps this same list object;
                // notifyDataSetChanged is used because every position may have shifted.
                this.feedAdapter?.items?.clear()
                this.feedAdapter?.items?.addAll(feedItems)
                this.feedAdapter?.notifyDataSetChanged()

                // Restoring the scroll position runs in its own coroutine on scopeContext, so this
                // method goes on without waiting for it.
                CoroutineScope(scopeContext).launch {
                    waitForFeedAndShow()
                }
                // The listener removes itself on the first layout, so the modal check runs once
                // per load and only after the new items are laid out. The top position reads 0
                // only when the first item is fully visible.
                rvUserFeeds?.let { recyclerView ->
                    recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                            showReferFriendModal(referAFriendEnabled, layoutManager?.findFirstCompletelyVisibleItemPosition() == 0)
                        }
                    })
                }
                // Counts one more relaunch toward re-showing the modal, but only while the modal
                // is switched off.
                checkReferFriendPref()
            }
            // keep only the offers
            4 -> {
                this.feedAdapter?.run {
                    val visibleItemsForRefresh = feedItems.filterIsInstance<OfferResponse>()
                    setOffers(visibleItemsForRefresh)

                    rvUserFeeds?.let { recyclerView ->
                        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                                showReferFriendModal(referAFriendEnabled, layoutManager?.findFirstCompletelyVisibleItemPosition() == 0)
                            }
                        })
                    }
                }
            }
            // mark a single offer by its index
            5 -> {
                // For example, a value of "3" calls setOfferIndex(3); if value is not a String,
                // nothing changes.
                this.feedAdapter?.run {
                    (pageFlow.value as? String)?.toInt()?.let { setOfferIndex(it) }
                }
            }
        }
        // Runs after every branch, including unknown types.
        hideLoader()
    }

    /**
     * Shows the refer-a-friend modal only when the feature flag is set and the feed is at its top.
     * Stored state decides the rest: the modal appears while the show flag is true (the default)
     * or once the relaunch count reaches 10. Example: after the user closes it, the flag is false
     * and the count is 0; each checkReferFriendPref adds 1, and on the tenth the modal returns and
     * the flag is set back to true.
     */
    internal fun showReferFriendModal(userReferFriendSettings: Boolean, firstElementCompletelyVisible: Boolean) {
        if (userReferFriendSettings && firstElementCompletelyVisible) {
            val showModal = AppPreferences.getSharedPreferences().getBoolean("show_refer_friends_modal_dialog", true)
            val relaunchCount = AppPreferences.getSharedPreferences().getInt("app_relaunch_count_refer_friends_modal", 0)
            (showModal || relaunchCount >= 10).whenTrue {
                // Re-enabling the flag keeps the modal coming back on later loads until the user
                // closes it again.
                AppPreferences.putValue(AppPreferences.getSharedPreferences(), "show_refer_friends_modal_dialog", true)
                // A new modal is built only when none exists or the previous one is no longer
                // current, so modals don't stack.
                if (modalSnackbar == null || modalSnackbar?.isCurrent == false) {
                    modalSnackbar = (activity as? BaseActivity)?.let {
                        // findContainerView() must not return null here, or the !! throws.
                        ModalSnackbar.make(it.findContainerView()!!, getString(R.string.label_modal_refer_a_friend_title), Snackbar.LENGTH_INDEFINITE)
                    }
                    modalSnackbar?.setIcon(R.drawable.ic_money_bag)
                    modalSnackbar?.setActionIcon(R.drawable.ic_close_small)
                    modalSnackbar?.setTextColor(-1)
                    modalSnackbar?.setBackgroundColor(accentColor)
                    (activity as? HomeActivity)?.findViewById<View>(R.id.bnveHomeScreen)?.let {
                        modalSnackbar?.attachTo(it)
                    }
                    modalSnackbar?.setSubTitle(getString(R.string.label_modal_refer_a_friend_subtitle))
                    modalSnackbar?.setClickListener {
                        (activity as? BaseActivity)?.let { context ->
                            val intent = Intent().setClassName(context, "com.melleto.contributor.ui.feature.home.refer_friend.ReferAFriendActivity")
                            // Marks the intent so the refer-a-friend screen opens in modal mode.
                            ModalIntentInitializer(intent)
                            context.startActivity(intent, null)
                        }
                    }
                    // Closing turns the modal off and resets the relaunch count, so counting
                    // toward the next showing starts again from 0.
                    modalSnackbar?.setActionListener {
                        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "show_refer_friends_modal_dialog", false)
                        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "app_relaunch_count_refer_friends_modal", 0)
                    }
                    modalSnackbar?.show2()
                }
            }
        }
    }

    /**
     * Called on every full feed load and on the USER_REFER_PREF event; it only counts while the
     * modal is switched off.
     */
    private fun checkReferFriendPref() {
        val showModal = AppPreferences.getSharedPreferences().getBoolean("show_refer_friends_modal_dialog", true)
        (!showModal).whenTrue {
            RelaunchCountIncrementer()
        }
    }

    /**
     * Goes through the synthetic view reference, so it must be called while the view exists.
     */
    override fun attachScrollListener() {
        rvUserFeeds.addOnScrollListener(scrollListener)
    }

    /**
     * Example: the first offer is at index 3 and the top fully visible item is 5, so the snackbar
     * offers to scroll back to 3. If there is no offer or no layout, either value is -1 and
     * nothing is shown.
     */
    private fun checkNewOffersVisible() {
        val layoutManager = rvUserFeeds?.layoutManager as? LinearLayoutManager
        val firstOfferPosition = feedAdapter?.items?.indexOfFirst { it is OfferResponse } ?: -1
        val firstVisibleItem = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1

        if (firstOfferPosition > -1 && firstVisibleItem > firstOfferPosition) {
            showSeeNewOffers(firstOfferPosition)
        }
    }

    /**
     * The target position is fixed when the snackbar is built; a new one is built only when the
     * previous one is no longer shown.
     */
    private fun showSeeNewOffers(position: Int) {
        if (seeNewOffersSnackbar == null || seeNewOffersSnackbar?.isShown == false) {
            seeNewOffersSnackbar = view?.let { view ->
                val actionText = getString(R.string.action_see_new_offers)
                // Shown indefinitely, 82dp above the bottom, and tapping it smooth-scrolls the
                // feed to the first offer.
                view.buildSnackbar(actionText, Snackbar.LENGTH_INDEFINITE, "#FFFFFF",
                    offsetY = 82.dpToPx(requireContext()),
                    image = R.drawable.ic_arrow_upward_black_20dp,
                    doOnClick = {
                        rvUserFeeds?.smoothScrollToPosition(position)
                    })
            }
            seeNewOffersSnackbar?.show()
        }
    }

    /**
     * Runs after offers are removed or inserted. When no property items remain, it re-requests the
     * default feed page with the current offers and properties, then notifies the parent. The !!
     * operators hold because the check above passed only with a non-null list.
     */
    private fun refreshEmptyFeed() {
        if (feedAdapter?.items?.filterPropertyItems()?.isEmpty() == true) {
            val offers = feedAdapter?.items?.filterOffers()
            val properties = feedAdapter?.items?.filterProperties()
            launchSafely({ presenter.requestFeed(AppUtils.defaultFeedPageFlow, offers!!, properties!!) })
            { onFeedDataChanged() }
        }
    }

    /**
     * The refer-a-friend modal is dismissed first so a reload does not leave it on screen. Page
     * flow types other than 0, 4 and 5 are ignored.
     */
    private fun loadPage(pageFlow: NotificationAction = AppUtils.defaultFeedPageFlow) {
        dismissModalSnackbar()
        when (pageFlow.type) {
            0, 4, 5 -> presenter.requestPage(pageFlow)
        }
    }


    /**
     * The adapter must exist before it is assigned, and the layout manager must be a
     * LinearLayoutManager because the scroll checks cast to it.
     */
    private fun setupRecyclerView() {
        createFeedAdapter()
        rvUserFeeds.run {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(FeedItemDecoration())
            adapter = feedAdapter
        }
    }

    private fun createFeedAdapter() {
        feedAdapter = FeedAdapter(ArrayList(), accentColor, itemBinder)
    }

    /**
     * Shows the loader, waits 400 ms, then scrolls to scrollPosition on the next layout.
     * hideLoader runs as soon as the listener is registered, not after the scroll.
     */
    private suspend fun waitForFeedAndShow() {
        showLoader()
        coroutineScope { delay(400) }
        rvUserFeeds?.let { recyclerView ->
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    recyclerView.scrollToPosition(scrollPosition)
                }
            })
        }
        hideLoader()
    }

    /*
        Scrolls to the selected item in the list and clicks on it
     */
    private fun scrollToItemAndClick(storiesRV: RecyclerView, position: Int) {
        // This cast throws if the stories list uses a different layout manager.
        val layoutManager = (storiesRV.layoutManager as LinearLayoutManager)

        // Example: the last fully visible item is 2 and position is 5. Item 5 may not have a view
        // holder yet, so the click waits until scrolling stops. Positions already fully visible
        // are clicked at once.
        if (layoutManager.findLastCompletelyVisibleItemPosition() < position) {
            // Clicks the item once scrolling has stopped
            val scrollEndListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The listener removes itself at the first idle state, so later scrolls do not
                    // click again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        storiesRV.removeOnScrollListener(this)
                        storiesRV.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
                    }
                }
            }

            storiesRV.removeOnScrollListener(scrollEndListener)

            storiesRV.addOnScrollListener(scrollEndListener)
            storiesRV.smoothScrollToPosition(position)
            storiesRV.smoothScrollToPosition(position)
        } else {
            storiesRV.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
        }
    }

    /**
     * Routing goes by the offer's own sampleRequestType; the parameter is only passed on to
     * ConnectExternalAppIntentInitializer.
     */
    private fun openOffer(offerResponse: OfferResponse, sampleRequestType: String) {
        // Partner setup offers go to the survey-partners screen's connect page for the partner,
        // and all others go to the job screen. Both use request 101.
        when (offerResponse.sampleRequestType) {
            "setup-precision", "setup-dynata", "setup-kantar", "setup-pollfish" -> {
                val intent = Intent().setClassName(this.context!!, "com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity")
                ConnectExternalAppIntentInitializer(sampleRequestType, offerResponse).configureIntent(intent)
                startActivityForResult(intent, 101, null)
            }
            else -> if (offerResponse.url == "measuresurvey://embedded") {
                val embeddedSurveySetup: (Intent) -> Unit = { surveyIntent ->
                    surveyIntent.putExtra("EXTRA_ARGUMENTS_DATA", offerResponse)
                    surveyIntent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "EMBEDDED_SURVEY")
                }
                val surveyIntent = Intent().setClassName(this.context!!, "com.melleto.contributor.ui.feature.home.feed.job.JobActivity")
                embeddedSurveySetup(surveyIntent)
                startActivityForResult(surveyIntent, 110, null)
            } else {
                // Any other offer opens JobActivity with the offer and bundle type OFFER_RESPONSE.
                val intent = createOpenHitActivityIntent(offerResponse, "OFFER_RESPONSE")
                startActivityForResult(intent, 101, null)
            }
        }
    }

    /**
     * Unknown action types are ignored, and an internal link needs both url and text before it
     * opens.
     */
    private fun handleContentLink(contentLink: Link) {
        when (contentLink.actionType) {
            "app-link" -> {
                contentLink.url?.toUri()?.let { openAppLink(it) }
            }
            "internal-link" -> {
                contentLink.url?.let { url ->
                    contentLink.text?.let { text -> openInternalLink(requireActivity(), url, text) }
                }
            }
            "external-link" -> {
                contentLink.url?.let { openLink(it) }
            }
        }
    }

    /**
     * Regex.matches needs the whole scheme to match, so only the scheme "app" starts the usage
     * flow; "apps", for example, does nothing. The rest of the URI is not used.
     */
    private fun openAppLink(linkAsURI: Uri) {
        (linkAsURI.scheme?.matches("^app".toRegex()) ?: false).whenTrue {
            launchUsageFlow()
        }
    }


    /**
     * If any required permission is not granted, opens UsageSetupActivity in error mode for the
     * first such permission (request 111). Otherwise opens UsageStartedActivity (request 113).
     */
    private fun launchUsageFlow() {
        if (UsagePermissionContract.requiredPermissions().any {
                permissionStatusOf(it) != UMSDK.PermissionStatus.PERMISSION_GRANTED
            }) {
            // The ?: return covers a status that changed between the two checks, leaving no
            // permission to fix.
            val nonGrantedPermission = UsagePermissionContract.requiredPermissions().firstOrNull {
                permissionStatusOf(it) != UMSDK.PermissionStatus.PERMISSION_GRANTED
            } ?: return

            val data = Bundle().apply {
                this.putBoolean("EXTRA_ARGUMENTS_USAGE_COLLECTION_IS_ERROR_MODE", true)
                this.putString("EXTRA_ARGUMENTS_USAGE_COLLECTION_USAGE_STEP", nonGrantedPermission)
                // The step parcel is added only when parseStepIndex can derive an index from the
                // permission.
                parseStepIndex(nonGrantedPermission)?.let {
                    this.putParcelable("EXTRA_ARGUMENTS_DATA", DataUsageStep(it, false, UMSDK.PermissionStatus.PERMISSION_REQUIRED))
                }
                this.putString("EXTRA_ARGUMENTS_BUNDLE_TYPE", "FIX_USAGE_COLLECTION_PERMISSION")
            }
            val intent = Intent().setClassName(this.context!!, "com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity").apply {
                putExtras(data)
            }
            startActivityForResult(intent, 111, null)
            return
        }

        // OngoingJobsIntentExtras adds its extras to the intent before launch.
        val intent = Intent().setClassName(this.context!!, "com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity").also { OngoingJobsIntentExtras(it) }
        startActivityForResult(intent, 113, null)
    }

    /**
     * After 500 ms, takes the accepted offer out of the plain offer rows and puts it into the
     * data-collection card. Example: if the card at index 2 holds one running offer, it is
     * replaced by a card holding two. With no card, a new one is inserted just after the first
     * String item, or at index 0 when there is none (-1 + 1).
     */
    private fun insertOfferDelayed(offer: OfferResponse) {
        Handler().postDelayed(
            {
                // Remove any existing item for this offer
                removeOfferById(offer.id)
                val dataCollectionJobsItemIndex =
                    feedAdapter?.items?.indexOfFirst { it is AppAndBrowserDataCollectionJobs } ?: -1
                if (dataCollectionJobsItemIndex > -1) {
                    // Add to other offers
                    val dataCollectionJobsItem =
                        feedAdapter?.items?.get(dataCollectionJobsItemIndex) as AppAndBrowserDataCollectionJobs
                    // A new list and a new card object are built, and the old card at that index
                    // is replaced.
                    val updatedDataOffers = arrayListOf<OfferResponse>()
                    updatedDataOffers.addAll(dataCollectionJobsItem.runningDataOffers)
                    updatedDataOffers.add(offer)
                    feedAdapter?.items?.set(
                        dataCollectionJobsItemIndex,
                        AppAndBrowserDataCollectionJobs(updatedDataOffers))
                    feedAdapter?.notifyItemChanged(dataCollectionJobsItemIndex)
                } else {
                    // Add new
                    val firstOfferIndex : Int =
                        feedAdapter?.items?.indexOfFirst { it is String } ?: -1
                    feedAdapter?.items?.add(firstOfferIndex + 1, AppAndBrowserDataCollectionJobs(mutableListOf(offer)))
                    feedAdapter?.notifyItemInserted(firstOfferIndex + 1)
                }
                refreshEmptyFeed()
            },
            shortDelay
        )
    }

    /**
     * Both paths remove the offer after 500 ms and then check for an empty feed. Only the
     * non-declined path also asks, through the shared view model, for the balance to be refreshed.
     */
    private fun scheduleOfferRefresh(
        offer: OfferResponse,
        offerDeclinedCompleted: Boolean
    ) {
        if (offerDeclinedCompleted) {
            Handler().postDelayed({
                removeOfferById(offer.id)
                refreshEmptyFeed()
            }, shortDelay)
        } else {
            Handler().postDelayed({
                removeOfferById(offer.id)
                referralViewModel.sendEvent(ScreenEvent("REFRESH_USER_BALANCE"))
                refreshEmptyFeed()
            }, shortDelay)
        }
    }

    /**
     * Acceptance is handed to HomeActivity; if the host is not one, nothing happens.
     */
    private fun openOfferInHome(offerId: Int){
        (activity as? HomeActivity)?.acceptOffer(offerId)
    }

    /**
     * Removes the data-collection card, then calls UMSDK.deactivateSDK one second later. Nothing
     * happens if there is no card.
     */
    private fun removeDataCollectionItem() {
        val dataCollectionJobsItemIndex =
            feedAdapter?.items?.indexOfFirst { it is AppAndBrowserDataCollectionJobs }

        if (dataCollectionJobsItemIndex != null && dataCollectionJobsItemIndex > -1) {
            feedAdapter?.items?.removeAt(dataCollectionJobsItemIndex)
            feedAdapter?.notifyItemRemoved(dataCollectionJobsItemIndex)

            Handler().postDelayed({
                UMSDK.deactivateSDK()
            }, longDelay)
        }
    }

    /**
     * The position is read before removal so notifyItemRemoved gets the right index. If no offer
     * has this id, nothing changes.
     */
    private fun removeOfferById(id: Int) {
        val position =
            feedAdapter?.items?.indexOfFirst { it is OfferResponse && it.id == id } ?: -1
        val calculatedOffer =
            feedAdapter?.items?.filterIsInstance<OfferResponse>()?.firstOrNull { it.id == id }
        if (position >= 0 && calculatedOffer != null) {
            feedAdapter?.items?.remove(calculatedOffer)
            feedAdapter?.notifyItemRemoved(position)
        }
    }

    /**
     * Runs only when the offer has a terminated-by-user callback URL. The user id falls back to -1
     * when none is stored, and the call runs through safeCall.
     */
    private fun sendTerminatedCallback(offer: OfferResponse) {

        if (offer.terminatedByUserCallbackUrl != null) {
            val sampleRequestId = offer.sampleRequestId
            val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
            val request = JobRequest(sampleRequestId, userId)
            val callback = JobCallbackWrapper(offer.terminatedByUserCallbackUrl, request)
            safeCall({ (activity as? HomeActivity)?.onJobCallbackTerminated(callback) })
        }
    }

    /**
     * Same as sendTerminatedCallback, but uses terminatedCallbackUrl, a "declined" status and the
     * activity's failed-callback handler.
     */
    private fun sendDeclinedCallback(offer: OfferResponse) {

        if (offer.terminatedCallbackUrl != null) {
            val sampleRequestId = offer.sampleRequestId
            val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
            val request = JobRequest(sampleRequestId, userId, "declined")
            val callback = JobCallbackWrapper(offer.terminatedCallbackUrl, request)
            safeCall({ (activity as? HomeActivity)?.onJobCallbackFailed(callback) })
        }
    }

    /**
     * The presenter needs the activity's profile repository, so it is built here; the first page
     * is requested right after.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = UserFeedsPresenterImpl(this, scopeContext, AppComponent.provideProfileRepository(activity as BaseActivity))
        loadPage()
    }

    /**
     * Example outcomes: 101 or 110 with 102 is a decline (declined callback, then removal); 101
     * with 204 sends the terminated callback and removes the offer without a balance refresh; 110
     * with 200 accepts the offer in HomeActivity and removes it with a balance refresh; 101 with
     * 207 moves the offer into the data-collection card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            (requestCode == 101 || requestCode == 110) && resultCode == 102 -> {
                val offer = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse
                sendDeclinedCallback(offer)
                scheduleOfferRefresh(offer,true)

            }
            // Before the offer is removed, the parent is marked as in background for these
            // completed-job results.
            requestCode == 101 &&
                    (resultCode == 200 || resultCode == 208
                            || resultCode == 206 || resultCode == 209
                            || resultCode == 210) -> {
                (parentFragment as BaseFragment).inBackground = true
                val offer = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse

                scheduleOfferRefresh(offer, false)

            }
            requestCode == 101 && resultCode == 203 -> {
                val offer = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse

                scheduleOfferRefresh(offer, true)
            }
            requestCode == 101 && resultCode == 204 -> {
                val offer = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse

                sendTerminatedCallback(offer)
                scheduleOfferRefresh(offer,true)
            }
            requestCode == 110 && resultCode == 200 -> {
                val offer = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse

                openOfferInHome(offer.id)

                scheduleOfferRefresh(offer, false)
            }
            requestCode == 101 && resultCode == 207 -> {
                val acceptedDataOffer = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse

                insertOfferDelayed(acceptedDataOffer)
            }
            // A 205 result from the usage-started screen removes the data-collection card.
            requestCode == 113 && resultCode == 205 -> {
                removeDataCollectionItem()
            }

        }
    }

    /**
     * Both snackbars are dismissed only if still showing or queued, so neither outlives the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        seeNewOffersSnackbar?.run {
            if (isShownOrQueued) {
                dismiss()
            }
        }
        dismissModalSnackbar()
    }

    /**
     * dismiss2 is called only while the modal is current.
     */
    private fun dismissModalSnackbar() {
        modalSnackbar?.run {
            if (isCurrent) {
                dismiss2()
            }
        }
    }

    /**
     * Events are observed with viewLifecycleOwner, so delivery stops when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }


    /**
     * Created on first use, so every caller shares one StoryStatusCallbacks bound to this fragment.
     */
    private val storyActionsDelegate = lazy<StoryActions> {
        StoryStatusCallbacks(this)
    }
    private val storyActions by storyActionsDelegate

    /**
     * Each callback looks up the feed row at scrollPosition and forwards to its inner
     * FeedItemsAdapter. If that row is not bound or is not a RecyclerView, the forwarding step
     * does nothing.
     */
    private class StoryStatusCallbacks(private val fragment: UserFeedsFragment) :
        StoryActions {
        override fun onStoryFinished(storyId: Int) {
            val rvUserFeeds =
                fragment.requireView().findViewById<RecyclerView>(ViewIds.rvUserFeeds)
            val viewHolder = rvUserFeeds.findViewHolderForAdapterPosition(
                fragment.scrollPosition
            )
            (viewHolder?.itemView as? RecyclerView)?.let { contentRv ->
                val rvStoriesAdapter = contentRv.adapter
                if (rvStoriesAdapter is FeedItemsAdapter) {
                    rvStoriesAdapter.finishStory(storyId)
                }
            }

            // A pending refresh removes the item at startPage (index 1) and clears the story
            // selection so new taps are accepted.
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

            // Waits for a layout with nonzero size before scrolling the stories list; until then
            // the listener stays registered.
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

            // SEEN is reported as soon as the story is shown, without waiting for the scroll.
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

    /**
     * Kept as a singleton function object and called from checkReferFriendPref.
     */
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
    /**
     * A new instance is created for each REFRESH_USER_OFFERS event. It reloads only when the event
     * data is a NotificationAction, which becomes the page flow.
     */
    private class EventReceiver(private val fragment: UserFeedsFragment) : (WrappedEvent) -> Unit {
        override fun invoke(receivedEvent: WrappedEvent) {
            Logger.d("Event Received $receivedEvent")
            if (receivedEvent.type == "REFRESH_USER_OFFERS") {
                (receivedEvent.data as? NotificationAction)?.let {
                    fragment.loadPage(it)
                }
            }
        }
    }

    // --- Intents ---
    private fun createOpenHitActivityIntent(offer: OfferResponse, offerType: String): Intent {
        // Throws when the fragment is not attached to a Context.
        val context = context ?: throw IllegalStateException("UserFeedsFragment not attached to Context")
        val openHitActivityIntent = Intent().setClassName(context, "com.melleto.contributor.ui.feature.home.feed.job.JobActivity")
        openHitActivityIntent.putExtra("EXTRA_ARGUMENTS_DATA", offer)
        openHitActivityIntent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", offerType)
        return openHitActivityIntent
    }

    /**
     * Whole-scheme match: "http" and "https" open a custom tab, and every other scheme goes to
     * openAppLink, which acts only on "app". For example, a "mailto" link does nothing.
     */
    fun openLink(link: String) {
        val parsedUri = link.toUri()
        val scheme = parsedUri.scheme
        if (scheme != null && "^(http|https)".toRegex().matches(scheme)) {
            requireContext().openCustomTab(link)
        } else {
            openAppLink(parsedUri)
        }
    }

    private fun observeViewModel() {
        // feedObserver is created lazily on first observe and handles every event type the view
        // model sends.
        referralViewModel.obsList().observe(viewLifecycleOwner, feedObserver)
    }
}

/**
 * Wraps one story id in a list, as UpdateStories expects.
 */
private fun buildStatusRequest(storyId: Int, statusType: UpdateStoryStatusType) =
    UpdateStoryStatusRequest(UpdateStories(listOf(storyId)), statusType)
