/*
 * Hosts the home screen's feed area and swaps child pages inside flFeedsPageContainer.
 * onActivityCreated builds the presenter and calls loadFeed, which for page flow type 0 queues a
 * CLEAR_PAGES event and asks the presenter to load. Presenter callbacks such as showUserFeeds and
 * showWelcomeCard post ScreenEvents to the view model instead of touching fragments directly. Once
 * bindHome starts observing, handleScreenEvent turns each event into a fragment transaction or a
 * presenter call. Pull-to-refresh, foregrounding and onFeedDataChanged all go back through
 * loadFeed.
 */
package com.melleto.contributor.ui.feature.home.feed

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.UserWelcomeCardArgs
import com.melleto.contributor.ext.showFragment
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.MaintenanceListener
import com.melleto.contributor.ui.feature.home.feed.user_feeds.UserFeedsFragment
import com.melleto.contributor.ui.feature.home.feed.welcome_page.WelcomePageFragment
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.NotificationAction
import logging.Logger

internal class FeedFragment : BaseFragment(), FeedView {

    /**
     * Assigned only in onActivityCreated, so any presenter call made before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: FeedPresenter
    /**
     * Colour string passed to every snackbar this fragment shows.
     */
    private val accentColor: String = "#5D38FA"

    /**
     * Scoped to this fragment through viewModels(), so events sent here are carried by one shared
     * channel that bindHome observes.
     */
    private val feedViewModel: ScreenEventViewModel by viewModels()

    override fun showLoader() {
        (activity as? HomeActivity)?.setLoadingVisible(true)
    }

    override fun hideLoader() {
        (activity as HomeActivity).setLoadingVisible(false)
    }

    override fun showMessageRes(@StringRes operationResult: Int) {
        view?.let { it.showSnackbar(getString(operationResult), color = accentColor) }
    }

    override fun showDialog(msg: String?) {
        (activity as HomeActivity).addUserDbChangeObserver()
    }

    override fun showSnackbar2(operationResult: String) {
        view?.let { it.showSnackbar(operationResult, color = accentColor) }
    }

    override fun bindHome() {
        (activity as? HomeActivity)?.setSwipeToRefreshCall(pullRefreshListener)
        // Tied to viewLifecycleOwner, so events stop reaching handleScreenEvent once the
        // fragment's view is destroyed.
        feedViewModel.screenEvents().observe(viewLifecycleOwner) { evt ->
            this.handleScreenEvent(evt)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_feed

    override fun getScreenName(): String = "FEED"

    override fun selectFeedTab() {
        (activity as? HomeActivity)?.showErrorState(1)
    }

    override fun reloadPage() = showMaintenanceScreen()
    override fun showWelcomeCard(userFlagArgs: UserWelcomeCardArgs) {
        /**
         * Show the user welcome card screen
         * */
        feedViewModel.sendEvent(ScreenEvent("SHOW_WELCOME_CARD", userFlagArgs))
    }

    /**
     * Load a distinct page flow in the feed
     * */
    fun loadPageFlow(pageFlow: NotificationAction) {
        loadFeed(pageFlow)
    }

    override fun onResumeFeed() {
    }

    /**
     * Show the user feed page content inside this fragment
     * */
    override fun showUserFeeds() {
        /**
         * Show the user feeds screen
         * */
        feedViewModel.sendEvent(ScreenEvent("SHOW_USER_FEEDS"))

        /**
         * Load the default user feeds
         * */
        loadDefaultFeed()
    }

    private fun handleScreenEvent(event: ScreenEvent) {
        Logger.d("Received Event $event")

        // Acts only when getContentIfNotHandled returns non-null. The branch is then picked from
        // event.type, not from that returned content.
        event.getContentIfNotHandled()?.let {
            // Any type not listed here is logged above and otherwise ignored.
            when (event.type) {
                "SHOW_USER_FEEDS" -> {
                    val fragment = UserFeedsFragment()
                    showFragment(
                        fragment, UserFeedsFragment::class.java.simpleName,
                        container = R.id.flFeedsPageContainer
                    )
                }
                "SHOW_WELCOME_CARD" -> {
                    // The safe cast means missing or wrongly typed data gives the welcome page an
                    // empty bundle rather than a crash.
                    val userFlagArgs = event.data as? UserWelcomeCardArgs
                    val fragment = WelcomePageFragment().apply {
                        arguments = if (userFlagArgs != null) {
                            bundleOf("EXTRA_ARGUMENTS_DATA" to userFlagArgs)
                        } else {
                            bundleOf()
                        }
                    }
                    showFragment(
                        fragment, WelcomePageFragment::class.java.simpleName,
                        container = R.id.flFeedsPageContainer
                    )
                }
                "REFRESH_USER_BALANCE" -> {
                    // Refreshes with the default page flow, whatever flow was loaded before.
                    presenter.refreshUserBalance(AppUtils.defaultFeedPageFlow)
                }
                "CLEAR_PAGES" -> {
                    clearPages()
                }
            }
        }
    }

    private fun clearPages() {
        // Each current child is removed in its own transaction. The back stack is then popped
        // inclusively so that no stacked entry can re-add a page.
        val currentChildFragments = childFragmentManager.fragments
        currentChildFragments.forEach { fragment ->
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
        childFragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    /**
     * Loads a distinct offers page flow
     * @param pageFlowType - Type of the page to load. @see[NotificationAction]
     * */
    fun loadFeed(pageFlowType: NotificationAction = AppUtils.defaultFeedPageFlow) {
        // Worked example: a flow with type 0 queues CLEAR_PAGES and then calls loadFeedPage. Type
        // 4 or 5 sends REFRESH_USER_OFFERS carrying the flow. Any other type does nothing.
        when (pageFlowType.type) {
            0 -> {
                // Queued before the presenter call, so the clear sits ahead of any page event the
                // presenter's callbacks post on the same channel.
                feedViewModel.sendEvent(ScreenEvent("CLEAR_PAGES"))
                presenter.loadFeedPage(pageFlowType)
            }
            4 -> {
                feedViewModel.sendOffersEvent(ScreenEvent("REFRESH_USER_OFFERS", pageFlowType))
            }
            5 -> {
                feedViewModel.sendOffersEvent(ScreenEvent("REFRESH_USER_OFFERS", pageFlowType))
            }
        }
    }

    /**
     * Loads the default page flow.
     * */
    private fun loadDefaultFeed() {
        presenter.loadUserFeeds(AppUtils.defaultFeedPageFlow)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built from this view, scopeContext and two repositories obtained with the host activity
        // cast to BaseActivity.
        presenter =
            FeedPresenterImpl(
                this,
                scopeContext,
                AppComponent.provideProfileRepository(activity as BaseActivity),
                AppComponent.provideCommunityRepository(activity as BaseActivity)
            )

        // Initial load with the default page flow.
        loadFeed()
    }

    override fun onForegrounded() {
        loadFeed()
    }

    fun onFeedDataChanged() = loadFeed()

    /**
     * Maintenance listener that listens for swipe refresh event.
     * */
    private val pullRefreshListener: MaintenanceListener by lazy {
        // Created lazily on first use, so every call to bindHome hands the activity this same
        // listener instance.
        object : MaintenanceListener {

            override fun onPullRefresh() {
                // A hidden feed ignores the swipe, so neither the reload nor the app-pull event
                // fires.
                if (isVisible) {
                    loadFeed()

                    (activity as? HomeActivity)?.sendAppEvent("app-pull")
                }
            }

        }
    }

}
