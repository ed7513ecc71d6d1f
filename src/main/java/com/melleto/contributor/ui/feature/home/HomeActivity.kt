/*
 * Runs the home screen. A bottom navigation bar swaps the feed, wallet and my data fragments into
 * the content frame, and a ViewFlipper switches between that content (child 0) and an error page
 * (child 1). onCreate styles the views, handles the launch extras and then builds
 * HomePresenterImpl with this activity's coroutine context, so presenter work runs on the main
 * dispatcher under one SupervisorJob and reports back through the HomeView callbacks. The
 * fraudSuspect flag is shared by tab switching, swipe-to-refresh enabling and the user database
 * observer, where it also serves as the skip-next-reload marker. Logout and feed refresh requests
 * arrive as local broadcasts, which are only received between onStart and onStop.
 */
package com.melleto.contributor.ui.feature.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appsflyer.AppsFlyerLib
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatUser
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.melleto.contributor.AppComponent
import com.melleto.contributor.AppConstants
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.base.ContributorApplication
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.ObservedUser
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.UserNotification
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.ext.clearCaches
import com.melleto.contributor.ext.currentDate
import com.melleto.contributor.ext.fixProfileItems
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.launchTask
import com.melleto.contributor.ext.openAppStore
import com.melleto.contributor.ext.sanitize
import com.melleto.contributor.ext.setupApplicationPopup
import com.melleto.contributor.ext.showAlertDialog
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.customBottomNav.BottomNavigationViewEx
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.error.ErrorActionListener
import com.melleto.contributor.ui.feature.error.ErrorFragment
import com.melleto.contributor.ui.feature.home.feed.FeedFragment
import com.melleto.contributor.ui.feature.home.join_community.ExistingCommunityMemberFragment
import com.melleto.contributor.ui.feature.home.join_community.JoinCommunityDialogFragment
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.utils.NotificationAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.CancellationException
import top.defaults.drawabletoolbox.DrawableBuilder

class HomeActivity : BaseActivity(), HomeView {

    //region Properties
    val self = this
    val showToolbar = true
    val showSwipeRefresh = true
    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings. logout cancels
     * this job through coroutineContext.
     */
    private val job = SupervisorJob()
    /**
     * An empty string means no pending offer. readOfferIdFromIntentExtras sets it, and showFeed
     * passes it to one FeedFragment and then clears it.
     */
    private var offerId: String = ""
    /**
     * Assigned only at the end of onCreate. addUserDbChangeObserver must not run before that, or
     * the lateinit access throws.
     */
    private lateinit var liveData: LiveData<ObservedUser>
    private val tag: String = this::class.java.simpleName

    // The wallet and my data tabs belong to other areas of the app: named here, not linked.
    private val walletFragment = "com.melleto.contributor.ui.feature.home.wallet.WalletFragment"
    /**
     * These tabs are built by namedFragment through the fragment factory and recognised by
     * isNamed, which compares the full class name.
     */
    private val myDataFragment = "com.melleto.contributor.ui.feature.home.my_data.MyDataFragment"

    /**
     * The JvmName renames the generated getter, so it does not clash on the JVM with the explicit
     * getErrorListener and getToolbarClickListener functions below.
     */
    @get:JvmName("errorListenerLazy")
    private val errorListener: ErrorActionListener by lazy { ErrorListenerImpl(self) }
    @get:JvmName("toolbarClickListenerLazy")
    private val toolbarClickListener: View.OnClickListener by lazy { SettingsClickListener(self) }

    /**
     * Created in onCreate after handleIntentExtras, so code reached from the intent handling must
     * not touch it.
     */
    private lateinit var presenter: HomePresenter
    /**
     * Stays null until a fragment registers through setSwipeToRefreshCall. While it is null, a
     * swipe only shows the spinner and nothing reloads.
     */
    private var swipeRefreshCall: MaintenanceListener? = null
    /**
     * Tracks the fragment in the content frame. The tab methods compare against it so that
     * selecting the shown tab again is ignored.
     */
    private var currentFragment: Fragment? = null
    private lateinit var errorFragment: ErrorFragment
    /**
     * Both FreshChat fields are set in onUserLoaded. getFreshChatExternalId throws if it is called
     * before the first user load.
     */
    private lateinit var freshChat_ExternalId: String
    private lateinit var freshChatUserName: String
    private lateinit var joinCommunityDialogFragment: JoinCommunityDialogFragment
    private lateinit var existingCommunityMemberFragment: ExistingCommunityMemberFragment
    private var notificationsBadge: View? = null
    /**
     * Never reset to null, so the update dialog is built and shown at most once per activity
     * instance.
     */
    private var updateDialog: AlertDialog? = null

    /**
     * Doubles as the skip-next-reload flag read by isSkipNextReload. While it is true, the user
     * observer ignores every emission.
     */
    private var fraudSuspect: Boolean = false
    private var fraudMessage: String? = null

    /**
     * Each read builds a new context, but on the same job, so cancelling any of them cancels all
     * of this activity's coroutines.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    //endregion

    //region Android Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyBottomNavStyle()
        setupBottomNavListener()
        setupClickListeners()
        setLoadingVisible(false)
        setupApplicationPopup(this, 1L)
        initTooltips()
        // Extras are handled before the presenter exists. The paths reachable from here (tab
        // selection and the invite coroutine) do not use the presenter.
        handleIntentExtras()

        presenter = HomePresenterImpl(
            this,
            coroutineContext,
            AppComponent.provideAuthRepository(this),
            AppComponent.provideCommunityRepository(this),
            AppComponent.provideProfileRepository(this)
        )
        presenter.loadUserInfo()
        presenter.loadOnboardingCommunity()
        presenter.checkAppVersion()

        sendAppEvent("app-became-active")

        // The DAO must return a non-null LiveData, or the !! throws and onCreate fails.
        liveData = AppComponent.provideDatabase(this).getUserDao().getLoggedInUserLiveData()!!
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets handleIntentExtras and loadInviteCommunity, which read
        // intent, see the new extras instead of the launch ones.
        setIntent(intent)
        handleIntentExtras()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 108 is the request code used when the toolbar image opens settings in
        // SettingsClickListener.
        if (requestCode == 108) {
            // The current fragment reloads when the wallet is shown, or when my data is shown and
            // the my data tooltips preference is still false.
            if (currentFragment.isNamed(walletFragment) || hasSeenMyDataTooltip()) {
                (currentFragment as? BaseFragment)?.onForegrounded()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The user is refreshed on every resume, and the version upgrade check runs each time as
        // well.
        presenter.refreshUser()
        checkAppVersionUpgrade()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contributorLocalBroadcastReceiver)
    }

    override fun onStart() {
        super.onStart()
        // One receiver is registered under two filters. A single unregisterReceiver call removes
        // it for both actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(contributorLocalBroadcastReceiver, IntentFilter("LOGOUT_USER"))
        LocalBroadcastManager.getInstance(this).registerReceiver(contributorLocalBroadcastReceiver, IntentFilter("REFRESH_FEED"))
    }

    override fun onForegrounded() {
        super.onForegrounded()
        sendAppEvent("app-became-active")
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contributorLocalBroadcastReceiver)
    }
    //endregion

    //region Layout configuration
    override fun getLayoutResId(): Int = R.layout.activity_home

    override fun getScreenName(): String? = null

    override fun getContainerResId(): Int = R.id.rlActContainer
    //endregion

    //region Views Listeners
    override fun onUserLoaded(userInfo: User) {
        // The email becomes the FreshChat external id and is also sent as the FreshChat email. The
        // stored user name is set to an empty string.
        setFreshChatExternalId(userInfo.email)
        setUserEmail("")

        val freshchat: Freshchat? = ContributorApplication.getOrInitFreshChat(self)
        val freshchatUser: FreshchatUser? = freshchat?.user
        freshchatUser?.setFirstName(userInfo.firstName)
        freshchatUser?.setLastName(userInfo.lastName)
        freshchatUser?.setEmail(getFreshChatExternalId())
        // The user is pushed back to FreshChat only when the SDK instance and its user are
        // available.
        if (freshchatUser != null) {
            ContributorApplication.getOrInitFreshChat(self)?.setUser(freshchatUser)
        }
    }

    override fun onNetworkError() {
        // 1 selects the network error page in showErrorState.
        showErrorState(1)
    }

    override fun onBoardingCommunityLoaded(onboardingCommunity: Community) {
        val bnv = findViewById<BottomNavigationViewEx>(R.id.bnveHomeScreen)
        // Pressed and checked items take the community primary colour, and all other items take
        // the resource colour (see buildNavColorStateList).
        bnv?.itemIconTintList = buildNavColorStateList(onboardingCommunity.colorProperties.primary)
        bnv?.itemTextColor = buildNavColorStateList(onboardingCommunity.colorProperties.primary)

        val tvToolbarAction: TextView? = findViewById(R.id.tvToolbarAction)
        tvToolbarAction?.let { it ->
            val pillColor = Color.parseColor(onboardingCommunity.colorProperties.pill)
            it.background = DrawableBuilder().rounded().solidColor(pillColor).ripple()
                .rippleColor(ColorUtils2.blend(pillColor, 0.2))
                .build()
        }

    }

    override fun onUserUpdated(userInfo: User) {
        // isFraudSuspect is nullable, so null as well as true leaves the screen unchanged. Only a
        // wallet or feed tab is rebuilt; any other current fragment is left as is.
        if (userInfo.isFraudSuspect == false) {
            if (currentFragment.isNamed(walletFragment)) {
                // A fresh instance with empty arguments replaces the fraud-blocked one. The feed
                // branch therefore passes no pending offer id.
                currentFragment = namedFragment(walletFragment).apply {
                    arguments = bundleOf()
                }
                showFragment(currentFragment as Fragment, R.id.flContent)
                showContent()
                fraudSuspect = false
                setSwipeEnabled(true)
            } else if (currentFragment is FeedFragment) {
                currentFragment = FeedFragment().apply {
                    arguments = bundleOf()
                }
                showFragment(currentFragment as Fragment, R.id.flContent)
                fraudSuspect = false
                setSwipeEnabled(true)
                showContent()
            }
        }
    }

    override fun showResultMessage(operationResult: Int) {
        // The snackbar uses the community primary colour. findContainerView must return a view
        // here, or the !! throws.
        val containerView: ViewGroup = findContainerView()!!
        containerView.showSnackbar(
            message = getString(operationResult),
            color = getOnboardingCommunity().colorProperties.primary
        )
    }

    override fun showForceUpdate() {
        showAppUpdateDialog()
        logging.Logger.d("force update needed")
    }

    private fun showAppUpdateDialog() {

        // Later force-update calls are ignored while a dialog instance already exists.
        if (updateDialog == null) {
            updateDialog = self.showAlertDialog(
                message = getString(R.string.label_app_update_available_message),
                buttonTitle = R.string.action_app_update,
                drawableColor = Color.parseColor(getOnboardingCommunity().colorProperties.primary),
                listener = { openAppStore(this) }
            )
            updateDialog?.show()
        }
    }

    override fun showMessage(operationResult: String) {
        val containerView: ViewGroup = findContainerView()!!
        containerView.showSnackbar(
            message = operationResult,
            color = getOnboardingCommunity().colorProperties.primary
        )
    }

    fun getToolbarClickListener(): View.OnClickListener = toolbarClickListener

    fun getErrorListener(): ErrorActionListener = errorListener

    override fun showRefreshing() {
        // Both refresh methods also hide the loading view. Only the SwipeRefreshLayout spinner
        // changes between them.
        setLoadingVisible(false)
        (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)).isRefreshing = true
    }

    override fun hideRefreshing() {
        setLoadingVisible(false)
        (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)).isRefreshing = false
    }

    override fun showError(content: String) {

    }

    override fun onDataLoaded() {

    }

    /**
     * Precondition: currentFragment must be a BaseFragment, because the cast below throws
     * otherwise, for example after showScreen sets a plain Fragment. Coroutines are cancelled
     * before the session is cleared, so pending work stops first.
     */
    override fun logout() {

        // cancel any job coroutines if running
        (currentFragment as BaseFragment).coroutineContext.cancel(CancellationException("Perform User Logout"))

        // cancel this activity's coroutines
        coroutineContext.cancel(CancellationException("Perform User Logout"))

        // Log out and go to the landing screen
        AppUtils.stopJob(self, 1001)
        AppUtils.logout()
        val intent = Intent().setClassName(this, "com.melleto.contributor.ui.feature.landing.LandingActivity")
        // The landing screen is started by class name, and finishAffinity then closes this
        // activity and the ones below it in the task.
        intent.configureLandingIntent()
        startActivity(intent, null)

        clearCaches(this)
        finishAffinity()
    }

    private fun Intent.configureLandingIntent() {
        // With CLEAR_TOP and SINGLE_TOP, an existing landing activity in the task is reused and
        // receives the LOGOUT flow type.
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        putExtra(
            "EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE",
            "LOGOUT"
        )
    }
    //endregion

    //region Custom Methods
    fun addUserDbChangeObserver() {
        // The observer is bound to this activity's lifecycle, so changes are delivered only while
        // it is at least started.
        liveData.observe(this, Observer { onObservedUserChanged(it) })
    }

    private fun onObservedUserChanged(newUserInfo: ObservedUser?) {
        // A null user, or a null fraud field, is ignored entirely.
        if (newUserInfo != null && newUserInfo.isFraudSuspect != null) {

            // Trace: a fraud emission sets the flag, so later emissions, non-fraud ones included,
            // return here until a tab switch or onUserUpdated clears fraudSuspect.
            if (isSkipNextReload()) {
                return
            }

            if (newUserInfo.isFraudSuspect == true) {
                setFraudMessage(newUserInfo.fraudMessage)
                Log.d("MYTAG", "addUserDbChangeObserver: $fraudMessage")
                setSkipNextReload(true)

                // On the my data tab, the account hold page is not shown, although the flag is
                // still set.
                if (!currentFragment.isNamed(myDataFragment)) {
                    showErrorState(0)
                }

            } else {
                setSkipNextReload(false)

                findViewById<TextView>(R.id.tvToolbarAction)?.let {
                    // A null balance is shown as 0.
                    it.text = String.format(
                        getString(R.string.formatter_balance_msr),
                        newUserInfo.balanceMSR ?: 0
                    )
                }
            }
        }
    }

    private fun onSwipeRefresh() {
        // Asks the registered refresh callback to reload its content
        swipeRefreshCall?.refresh()
    }

    fun setSwipeToRefreshCall(swipeToRefreshCall: MaintenanceListener) {
        try {
            swipeRefreshCall = swipeToRefreshCall
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setNotificationsBadge(view: View?) {
        notificationsBadge = view
    }

    /**
     * Returns false when the tab is already shown or the id is unknown, and true after a tab was
     * replaced.
     */
    private fun onBottomNavItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menuFeed -> showFeed()
            R.id.menuWallet -> showWallet()
            R.id.menuMyData -> showMyData()
            else -> false
        }
    }

    fun onJobCallbackFailed(wrapper: JobCallbackWrapper) {
        launchTask {
            getPresenter().sendJobFailedCallback(wrapper)
        }
    }

    fun onJobCallbackTerminated(wrapper: JobCallbackWrapper) {
        launchTask {
            getPresenter().sendJobTerminatedCallback(wrapper)
        }
    }

    fun acceptOffer(offerId: Int) {
        presenter.acceptOffer(offerId)
    }
    //endregion

    private fun setupClickListeners() {
        (findViewById<ImageView>(R.id.imgHomeToolbar)).setOnClickListener(
            getToolbarClickListener()
        )
        (findViewById<TextView>(R.id.tvToolbarAction)).setOnClickListener(
            getToolbarClickListener()
        )
        // A swipe is forwarded to whichever fragment registered the refresh callback.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            onSwipeRefresh()
        }
    }

    /**
     * Flips back to the content child. Swipe is re-enabled only for the default contentDisplay of
     * 0.
     */
    private fun showContent(contentDisplay: Int = 0) {
        (findViewById<ViewFlipper>(R.id.vfParent)).displayedChild = 0
        if (contentDisplay == 0) {
            setSwipeEnabled(true)
        }
    }

    private fun showWallet(): Boolean {
        // Tapping the wallet tab again does nothing and returns false.
        if (currentFragment.isNamed(walletFragment)) {
            return false
        }

        currentFragment = namedFragment(walletFragment)
        replaceFragment(currentFragment as Fragment)
        (findViewById<TextView>(R.id.tvHomeToolbarTitle)).text =
            getString(R.string.label_home_tab_wallet)
        (findViewById<TextView>(R.id.tvHomeToolbarDate)).text = ""
        // fraudSuspect is read before it is cleared. Example: true gives swipe disabled, then
        // false, so the observer processes the next emission again.
        setSwipeEnabled(!fraudSuspect)
        (findViewById<ViewFlipper>(R.id.vfParent)).displayedChild = 0
        fraudSuspect = false
        return true

    }

    /**
     * <p>This method shows an error state based on the specified error type.</p>
     *
     * @param errorType the type of error to show: 0 for the account hold page, 1 for the network error page.
     */
    fun showErrorState(errorType: Int) {
        when (errorType) {
            0 -> {
                // Falls back to the default account hold text when the user record carried no
                // message.
                val errorMessage = fraudMessage ?: getString(R.string.label_error_user_fraud_message)
                showErrorPage(
                    type = 0,
                    title = getString(R.string.label_error_user_fraud_title),
                    message = errorMessage,
                    imageDrawable = R.drawable.ic_account_hold,
                    actionText = getString(R.string.action_error_user_fraud),
                    actionColor = getOnboardingCommunity().colorProperties.primary
                )

                // make swipe to refresh disable in account hold page
                setSwipeEnabled(false)
            }
            1 -> {
                showErrorPage(
                    type = 1,
                    title = getString(R.string.label_error_page_title),
                    message = getString(R.string.label_error_page_message),
                    imageDrawable = R.drawable.ic_network_error,
                    actionText = getString(R.string.action_error_page),
                    actionColor = getOnboardingCommunity().colorProperties.primary
                )
                // Both error pages disable swipe, so a pull cannot reload hidden content.
                setSwipeEnabled(false)
            }
        }
    }

    private fun showFragment(fragment: Fragment, viewType: Int) {
        when (viewType) {
            // Only the content frame updates currentFragment, so the error page never replaces the
            // tab tracking.
            R.id.flContent -> currentFragment = fragment
        }
        // The tag takes the form SettingsFragment_<SimpleName>_TAG.
        replaceFragment(
            fragment,
            "SettingsFragment" + "_" + fragment::class.java.simpleName + "_TAG",
            viewType,
            false
        )
    }


    /**
     * <p>This method will redirects to feed page through the bottom navigation bar.</p>
     *
     * @return returns true if homeActivity navigate to Feed page successfully.
     */
    private fun showFeed(): Boolean {

        // Selecting the feed while it is shown returns false and keeps the existing instance.
        if (currentFragment is FeedFragment) {
            return false
        }

        currentFragment = FeedFragment()

        // An offer id is passed with screen type 1 only when one is pending. Clearing it at the
        // end means it reaches a single FeedFragment.
        offerId.let {
            if (it.isNotEmpty()) {
                val extras = Bundle()
                extras.putString(
                    "EXTRA_ARGUMENTS_OFFEER_ID",
                    it
                )
                extras.putInt("EXTRA_ARGUMENTS_SCREEN_TYPE", 1)
                // The arguments are set before the fragment is attached by replaceFragment.
                currentFragment?.arguments = extras
            }
        }

        replaceFragment(currentFragment as FeedFragment)
        (findViewById<TextView>(R.id.tvHomeToolbarTitle)).text =
            getString(R.string.label_home_toolbar_title)
        (findViewById<TextView>(R.id.tvHomeToolbarDate)).text = currentDate()
        setSwipeEnabled(!fraudSuspect)
        (findViewById<ViewFlipper>(R.id.vfParent)).displayedChild = 0
        fraudSuspect = false
        offerId = ""
        return true
    }

    private fun showMyData(): Boolean {

        if (currentFragment.isNamed(myDataFragment)) {

            return false
        }

        currentFragment = namedFragment(myDataFragment)
        replaceFragment(currentFragment as Fragment)

        (findViewById<TextView>(R.id.tvHomeToolbarTitle)).text =
            getString(R.string.label_home_tab_my_data)

        (findViewById<TextView>(R.id.tvHomeToolbarDate)).text = ""
        // Swipe to refresh is always disabled on the my data tab, whatever the fraud flag holds.
        setSwipeEnabled(false)

        (findViewById<ViewFlipper>(R.id.vfParent)).displayedChild = 0
        fraudSuspect = false
        return true
    }

    /**
     * Shows the feed tab as the selected one without reloading it.
     */
    fun selectTab() {
        // The safe call skips this when the menu has no feed item.
        findViewById<BottomNavigationViewEx>(R.id.bnveHomeScreen).menu.findItem(R.id.menuFeed)?.isChecked = true
    }

    fun setSwipeEnabled(isSwipeEnable: Boolean) {
        (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)).isEnabled = isSwipeEnable
    }

    private fun setFraudMessage(fraudMessage: String?) {
        this.fraudMessage = fraudMessage
    }

    private fun setFreshChatExternalId(externalId: String) {
        freshChat_ExternalId = externalId
    }

    private fun setUserEmail(userEmail: String) {
        freshChatUserName = userEmail
    }

    fun getCurrentFragment(): Fragment? {
        return currentFragment
    }

    fun getPresenter(): HomePresenter {
        return this.presenter
    }

    fun getFreshChatExternalId(): String {
        return freshChat_ExternalId
    }

    /**
     * Reads the same field as fraudSuspect, so clearing the fraud state also ends the skipping.
     */
    fun isSkipNextReload(): Boolean {
        return fraudSuspect
    }

    fun setSkipNextReload(skipNextReload: Boolean) {
        fraudSuspect = skipNextReload
    }

    /**
     * Uses the simple class name as the tag and the content frame as the target. Callers set
     * currentFragment themselves.
     */
    private fun replaceFragment(path: Fragment) {
        val simpleName: String = path::class.java.simpleName
        replaceFragment(
            path,
            simpleName,
            R.id.flContent,
            false
        )
    }

    /**
     * <p>Shows the error page in the error container with the given texts and image.</p>
     *
     * @param type the navigation flow type passed to the error page; 0 for account hold, 1 for network error.
     */
    private fun showErrorPage(
        type: Int,
        title: String,
        message: String,
        imageDrawable: Int,
        actionText: String,
        actionColor: String
    ) {
        // Each argument travels in the bundle under its own key. type is passed as the navigation
        // flow type.
        val data = bundleOf(
            "EXTRA_ARGUMENTS_ERROR_TITLE" to title,
            "EXTRA_ARGUMENTS_ERROR_BODY" to message,
            "EXTRA_ARGUMENTS_ERROR_IMAGE" to imageDrawable,
            "EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE" to type,
            "EXTRA_ARGUMENTS_ERROR_ACTION" to actionText,
            "EXTRA_ARGUMENTS_ERROR_ACTION_PRIMARY_COLOR" to actionColor
        )

        // A new ErrorFragment is built on each call, and its retry actions go to
        // ErrorListenerImpl.
        errorFragment = ErrorFragment().apply {
            arguments = data
        }
        errorFragment.setRetryCallback(getErrorListener())
        showFragment(errorFragment, R.id.flError)

        (findViewById<ViewFlipper>(R.id.vfParent)).apply {
            // The bottom_up animation is set before the flip to child 1, so the error page slides
            // in.
            animation = AnimationUtils.loadAnimation(self, R.anim.bottom_up)
            displayedChild = 1
        }
    }
    //endregion

    //region Helper methods
    private fun buildNavColorStateList(colorValue: String): ColorStateList {

        // ColorStateList uses the first state set that matches, so the empty set, which matches
        // every state, must come last. Example: a checked item that is not pressed skips the first
        // entry and matches the second.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        return ColorStateList(
            states,
            intArrayOf(
                Color.parseColor(colorValue),
                Color.parseColor(colorValue),
                ContextCompat.getColor(self, R.color.bottom_navigation_text_selector)
            )
        )
    }

    private fun applyBottomNavStyle() {
        (findViewById<BottomNavigationViewEx>(R.id.bnveHomeScreen))?.apply {
            setTextSize(12.0f)
            setTypeface(ResourcesCompat.getFont(self, R.font.proximanova_regular))
        }
    }

    private fun setupBottomNavListener() {
        (findViewById<BottomNavigationViewEx>(R.id.bnveHomeScreen)).apply {
            // The listener is registered before setCurrentItem, so any selection callback that
            // call fires reaches onBottomNavItemSelected.
            setOnNavigationItemSelectedListener {
                onBottomNavItemSelected(it)
            }
            setCurrentItem(0)
        }
    }

    private fun fetchFirebaseToken() {
        // The token arrives asynchronously, and the completion listener runs on the main thread by
        // default.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
            onFirebaseTokenResult(it)
        }
    }
    //endregion

    //region Inner classes
    private class SettingsClickListener(private val activity: HomeActivity) :
        DebouncedClickListener() {
        override fun onClick(v: View) {
            // Only the toolbar image is matched. It opens settings for result with code 108, which
            // onActivityResult checks.
            when (v.id) {
                R.id.imgHomeToolbar -> {
                    val intent = Intent().setClassName(activity, "com.melleto.contributor.ui.feature.settings.SettingsActivity")
                    activity.startActivityForResult(
                        intent,
                        108,
                        null
                    )
                }
            }
        }
    }

    private class ErrorListenerImpl(private val activity: HomeActivity) :
        ErrorActionListener {
        override fun onErrorAction(action: Int) {
            when (action) {
                // Action 0 goes to the presenter's account hold handling. Action 1 re-foregrounds
                // the current BaseFragment to retry its load.
                0 -> activity.getPresenter().onAccountHoldAction()
                1 -> {
                    val currentFragment = activity.getCurrentFragment()

                    if (currentFragment is BaseFragment) {
                        currentFragment.onForegrounded()
                    }
                }
            }
        }
    }

    /**
     * Unknown actions are ignored. REFRESH_FEED acts only when its data extra is a
     * UserNotification.
     */
    private val contributorLocalBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "LOGOUT_USER" -> {
                    presenter.logoutUser()
                }
                "REFRESH_FEED" -> {
                    (intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA") as? UserNotification)?.let {
                        onNotificationReceived(it)
                    }
                }
            }
        }
    }

    //endregion

    fun sendAppEvent(source: String) {
        launchTask { presenter.trackAppEvent(source) }
    }

    private fun removeTooltipView() {
        findViewById<BottomNavigationViewEx>(R.id.bnveHomeScreen).removeView(notificationsBadge)
        // The key, leading space included, must match the one read in hasSeenMyDataTooltip.
        // initTooltips runs this from onCreate.
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), " has_completed_mydata_tooltips", true)
    }

    private fun initTooltips() {
        removeTooltipView()
    }

    private fun hasSeenMyDataTooltip(): Boolean {
        val isMyDataShown = currentFragment.isNamed(myDataFragment)
        val tooltipsCompleted =
            AppPreferences.getSharedPreferences().getBoolean(" has_completed_mydata_tooltips", false)
        // True only when my data is the current fragment and the tooltips preference is still
        // false.
        return isMyDataShown and !tooltipsCompleted
    }

    private fun checkAppVersionUpgrade() {
        /*
         * For a logged-in user whose last known app version is older than 76,
         * send the AppsFlyer id and the push token again and fix the profile items.
         * */

        val lastKnownVersion =
            AppPreferences.getSharedPreferences().getInt("lastKnownAppVersion", -1)
        // A non-empty access value is taken as a logged-in user.
        val apikey = AppPreferences.getSharedPreferences().getString("access", "")

        // -1 is used when no version is stored, so it passes as older than 76. Example: a stored
        // 75 runs the upgrade and 76 skips it. Nothing here stores a new version, so the upgrade
        // repeats on every resume.
        if (!apikey.isNullOrEmpty() && lastKnownVersion < 76) {

            // A null AppsFlyer UID is sent as an empty string.
            val appsFlyerUID: String = AppsFlyerLib.getInstance().getAppsFlyerUID(this) ?: ""
            presenter.updateAppsFlyerIdentifier(
                UpdateAppsFlyerIdentifier(appsFlyerUID, "android", "1.52.0.0")
            )

            fetchFirebaseToken()

            // The safe cast means fixProfileItems is skipped if the list is not an ArrayList.
            val versions =
                AppConstants.CONTRIBUTOR_FIX_PROFILE_ITEMS_APP_VERSIONS.toMutableList() as? ArrayList<String>
            if (versions != null) {
                fixProfileItems(self, versions)
            }
        }
    }

    private fun handleIntentExtras() {
        // Without extras, nothing happens.
        intent.extras?.let {

            // ifElse picks between the two lambdas on the invite flag.
            ifElse(
                it.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"),
                {
                    // Each bundle type maps to a tab index or the invite flow. An unknown type
                    // does nothing.
                    when (intent?.extras?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
                        "COMMUNITY" -> {
                            loadInviteCommunity()
                        }
                        "payment" -> {
                            showScreen(2)
                        }
                        "data-job-completed" -> {
                            showScreen(0)
                        }
                        "data-job-disqualified" -> {
                            showScreen(0)
                        }
                        "offer" -> {
                            // The offer id is read before the tab switch, so it is already stored
                            // when the feed tab is shown.
                            readOfferIdFromIntentExtras()
                            showScreen(0)
                        }
                    }
                },
                {
                    loadInviteCommunity()
                }
            )
        }
    }

    private fun loadInviteCommunity() {
        var invitedCommunity: Community? = null
        // Reads the database off the main thread and shows the dialogs on the main thread.
        launch {
            run {
                val loggedInUser: User? = withContext(Dispatchers.IO) {
                    AppComponent.provideDatabase(this@HomeActivity).getUserDao().getLoggedInUser()
                }
                // Membership is decided by comparing each community slug with the slug extra.
                val existingCommunity = loggedInUser?.communities?.firstOrNull {
                    it?.slug == intent.extras?.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG")
                }

                if (existingCommunity != null) {
                    // Already a member: tell the user instead of offering to join
                    val primaryColor = getOnboardingCommunity().colorProperties.primary
                    val successMessage = String.format(
                        getString(R.string.formatter_existing_community_label),
                        sanitize(existingCommunity.name)
                    )
                    existingCommunityMemberFragment = ExistingCommunityMemberFragment().apply {
                        arguments = bundleOf(
                            "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor,
                            "EXTRA_ARGUMENTS_SUCCESS_MESSAGE" to successMessage
                        )
                    }
                    // Not cancelable, so the user must dismiss it through its own controls.
                    existingCommunityMemberFragment.isCancelable = false
                    existingCommunityMemberFragment.show(
                        supportFragmentManager,
                        existingCommunityMemberFragment.javaClass.simpleName
                    )
                } else {
                    // The slug extra is required here, and the !! throws when it is missing.
                    val slug = intent.extras?.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG")!!
                    invitedCommunity = withContext(Dispatchers.IO) {
                        AppComponent.provideDatabase(this@HomeActivity).getCommunityDAO()
                            .getCommunityFromSlug(slug)
                    }
                    // No dialog is shown when the database holds no community for the slug. Once a
                    // community is found, the join data extra must be present, or the cast throws.
                    invitedCommunity?.let { community ->
                        val joinCommunity = intent.extras!!
                            .getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity
                        joinCommunityDialogFragment = JoinCommunityDialogFragment().apply {
                            arguments = bundleOf(
                                "EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY" to community,
                                "EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA" to joinCommunity
                            )
                        }
                        joinCommunityDialogFragment.show(
                            supportFragmentManager,
                            JoinCommunityDialogFragment::class.java.simpleName
                        )
                    }
                }
            }
        }
    }

    private fun readOfferIdFromIntentExtras() {
        val args = intent.extras
        if (args != null) {
            val offerId = args.getString("EXTRA_ARGUMENTS_OFFEER_ID")
            // A missing extra keeps the previously stored offer id.
            if (offerId != null) {
                this.offerId = offerId
            }
        }
    }

    private fun showScreen(screenType: Int) {
        // A plain Fragment makes the tab methods' repeat checks fail, so the selected tab is
        // rebuilt even if it was already shown.
        currentFragment = Fragment()
        (findViewById<BottomNavigationViewEx>(R.id.bnveHomeScreen)).setCurrentItem(screenType)
    }

    private fun onFirebaseTokenResult(task: Task<InstanceIdResult>) {
        // A failed task or a null token sends nothing.
        if (task.isSuccessful) {
            val firebaseToken = task.result?.token
            if (firebaseToken != null) {
                presenter.updateFirebaseToken(
                    UpdateTokenRequest(firebaseToken, "android", "1.52.0.0")
                )
            }
        }
    }

    private fun onNotificationReceived(userNotification: UserNotification) {
        val feedFragment = currentFragment as? FeedFragment
        // Notifications are acted on only while a FeedFragment is current and resumed. Otherwise
        // they are dropped.
        if (feedFragment != null && feedFragment.isResumed) {
            // Job outcomes map to action 5 with the sample request id, empty when null. Offers map
            // to action 4, and other types are ignored.
            val action = when (userNotification.notificationType) {
                "data-job-disqualified", "data-job-completed", "data-job-closed" ->
                    NotificationAction(5, userNotification.sampleRequestId ?: "")
                "offer" -> NotificationAction(4, Any())
                else -> null
            }
            if (action != null) {
                feedFragment.loadPageFlow(action)
            }
        }
    }

    /**
     * The fragment factory instantiates the class by name with its no-argument constructor. It
     * throws Fragment.InstantiationException if the class cannot be loaded.
     */
    private fun namedFragment(className: String): Fragment =
        supportFragmentManager.fragmentFactory.instantiate(classLoader, className)

    /**
     * Null-safe, and it compares exact class names, so subclasses never match.
     */
    private fun Fragment?.isNamed(className: String) = this?.javaClass?.name == className
}
