/*
 * Runs the account settings screen hosted by SettingsActivity. Every settings row feeds one
 * debounced click listener that opens a sub-screen, a web page or a dialog, or calls the
 * presenter. The presenter is built and loaded in onActivityCreated and answers through
 * SettingsView callbacks such as onUserLoaded, showMessage and logoutUser; these fill in the name,
 * the version label and which rows are visible, then reveal the activity's main content.
 * onViewCreated sets up the toolbar and themes the logout button from the onboarding community's
 * primary colour, which it keeps in colorPrimary for later snackbars and dialogs. View lookups go
 * through a per-fragment cache that is emptied in onDestroyView.
 */
package com.melleto.contributor.ui.feature.settings

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.ReferFriendArgs
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.ext.IntentConfigurers
import com.melleto.contributor.ext.clearSession
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.openSupport
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.openContactSupport
import com.melleto.contributor.ext.runIfOnline
import com.melleto.contributor.ext.shareInvite
import com.melleto.contributor.ext.showConfirmDialog
import com.melleto.contributor.ext.showDeleteAccountDialog
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.BuildConfig
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.language_preferences.SelectedLanguageFragment
import com.melleto.contributor.ui.feature.home.refer_friend.ReferAFriendActivity
import com.melleto.contributor.ui.feature.landing.LandingActivity
import com.melleto.contributor.ui.feature.settings.change_password.ChangePasswordFragment
import com.melleto.contributor.ui.feature.settings.profile_maintenance.DumpProfileFragment
import com.melleto.contributor.ui.feature.settings.profile_maintenance.remove_random_profile_items.RemoveRandomProfileItemsFragment
import com.melleto.contributor.ui.feature.settings.user_details.UserDetailsFragment
import com.melleto.contributor.ui.feature.webview.WebViewActivity
import com.melleto.contributor.utils.ActionItemListDialog
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

class SettingsFragment : 
    BaseFragment(), 
    SettingsView {

    /**
     * Assigned in onActivityCreated. The click handlers and loadSettings use it, so they must not
     * run before that.
     */
    lateinit var presenter: SettingsPresenter
    /**
     * Latest user from onUserLoaded, null until then. The binding code reads it only through safe
     * calls.
     */
    var user: User? = null
    /**
     * Built in showReferFriendDialog and kept here so onPause and the dialog's own action can
     * dismiss it.
     */
    private var actionItemDialog: ActionItemListDialog? = null
    /**
     * Colour string in a form Color.parseColor accepts. applyTheme sets it from the community's
     * primary colour, and snackbars and the refer dialog read it afterwards.
     */
    private lateinit var colorPrimary: String
    /**
     * Created once on first use and given to every row in bindClickListeners. A single onClick
     * dispatches on the clicked view's id.
     */
    private val clickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onClick(v: View) {
                when (v.id) {
                    // Logout is not done here. showLogoutDialog asks for confirmation first, and
                    // logout runs only on confirm.
                    R.id.btnLogout -> {
                        val message = getString(R.string.message_confirm_logout)
                        showLogoutDialog(message)
                    }
                    // Sub-screen rows replace the content of R.id.flContent through
                    // SettingsActivity.showFragment. The hard cast needs the host to be
                    // SettingsActivity.
                    R.id.tvChangePassword -> {
                        (activity as SettingsActivity).showFragment(ChangePasswordFragment(), R.id.flContent)
                    }
                    R.id.tvFaq -> {
                        val title = getString(R.string.label_settings_action_view_faq)
                        // openWebView appends this path to its fixed base address and passes the
                        // title for the web screen.
                        openWebView("app/faq", title)
                    }
                    R.id.tvTermsOfUse -> {
                        val title = getString(R.string.label_settings_action_view_terms_of_use)
                        openWebView("app/terms", title)
                    }
                    R.id.tvPrivacyPolicy -> {
                        val title = getString(R.string.privacy_policy)
                        openWebView("app/privacy", title)
                    }
                    R.id.tvContactSupport -> {
                        // The safe cast makes onClick return silently when the host is not a
                        // SettingsActivity.
                        val activity = activity as? SettingsActivity ?: return
                        openContactSupport(activity)
                    }
                    R.id.tvContactSupportFreshChat -> {
                        // Returns when the fragment is detached, even though the support screen
                        // itself is opened from the clicked view's own context.
                        if (context == null) {
                            return
                        }
                        v.context.openSupport()
                    }
                    R.id.tvDumpProfile -> {
                        (activity as SettingsActivity).showFragment(DumpProfileFragment(), R.id.flContent)
                    }
                    // The developer rows in the maintenance block hand off straight to the
                    // presenter, and whatever feedback follows is up to the presenter.
                    R.id.tvRunNetworkVote -> {
                        presenter.runNetworkVote(false)
                    }
                    R.id.tvDeleteRandomProfileItems -> {
                        (activity as SettingsActivity).showFragment(RemoveRandomProfileItemsFragment(), R.id.flContent)
                    }
                    R.id.tvRunProfileMaintenance -> {
                        presenter.runProfileMaintenance()
                    }
                    R.id.tvDeleteAccount -> {
                        // Returning here while detached stops the getString and requireContext
                        // calls below from throwing.
                        val context = context ?: return
                        val title = getString(R.string.label_delete_account_title)
                        val description = getString(R.string.label_delete_account_description)
                        // The dialog gets two colours: a fixed red resource for the button text,
                        // and the onboarding community's primary colour for the action button.
                        val buttonTextColor = ContextCompat.getColor(requireContext(), R.color.color_ff3b30)
                        
                        val baseActivity = activity as BaseActivity
                        val communityBuilderActionColor = baseActivity.getOnboardingCommunity().colorProperties.primary
                        
                        // Deletion needs confirmation and a connection. On confirm while offline,
                        // only an offline snackbar in colorPrimary is shown.
                        context.showDeleteAccountDialog(
                            title = title,
                            description = description,
                            confirmActionTitle = R.string.label_delete_account_action_confirm,
                            cancelActionTitle = R.string.label_delete_account_action_cancel,
                            buttonTextColor = buttonTextColor,
                            buttonActionTextColor = Color.parseColor(communityBuilderActionColor),
                            onConfirm = {
                                runIfOnline(
                                    isOnlineAction = {
                                        presenter.deleteAccount()
                                    },
                                    isOfflineAction = {
                                        view?.showSnackbar(
                                            message = getString(R.string.message_offline_network),
                                            color = colorPrimary
                                        )
                                    }
                                )
                            },
                            onCancel = null
                        )
                    }
                    R.id.tvReferFriend -> {
                        val activity = activity as BaseActivity
                        // Starts the refer screen with a null options bundle, after
                        // IntentConfigurers has been applied to the intent.
                        activity.startActivity(Intent(activity, ReferAFriendActivity::class.java).apply(IntentConfigurers), null)
                    }
                    R.id.tvEditPersonalDetail -> {
                        (activity as SettingsActivity).showFragment(UserDetailsFragment(), R.id.flContent)
                    }
                    R.id.tvRunProcessDataInbox -> {
                        presenter.runProcessDataInbox()
                    }
                    R.id.tvSelectPreferredLanguage -> {
                        (activity as SettingsActivity).showFragment(SelectedLanguageFragment(), R.id.flContent)
                    }
                }
            }
        }
    }

    /**
     * Each row is found through findCachedView and hard-cast, so a missing id or a different view
     * type in the layout throws here.
     */
    override fun bindClickListeners() {
        (findCachedView(ViewIds.tvChangePassword) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvEditPersonalDetail) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvFaq) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvTermsOfUse) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvPrivacyPolicy) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvContactSupport) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvDumpProfile) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvRunNetworkVote) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvDeleteRandomProfileItems) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvRunProfileMaintenance) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.btnLogout) as Button).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvDeleteAccount) as TextView).setOnClickListener(clickListener)
        // Unlike the other rows, tvReferFriend is looked up with a nullable find, so a missing
        // view is skipped without an error.
        view?.findViewById<TextView>(R.id.tvReferFriend)?.setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvRunProcessDataInbox) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvSelectPreferredLanguage) as TextView).setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvContactSupportFreshChat) as TextView).setOnClickListener(clickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    /**
     * Steps run in this order: store the user, bind the views and hide the loader, show the
     * activity's main content, then build the refer dialog from the stored user.
     */
    override fun onUserLoaded(user: User) {
        this.user = user
        bindUserDetails()
        // The invite fields are copied as nullable values; any of them may be null when the user
        // lacks them.
        val referFriendArgs = ReferFriendArgs(
            successfulInvites = this.user?.successfulInvites,
            inviteRewardMsr = this.user?.inviteRewardMsr,
            inviteUserLimit = this.user?.inviteUserLimit,
            inviteUrl = this.user?.inviteUrl,
            inviteCode = this.user?.inviteCode
        )
        (activity as SettingsActivity).showMainContent()
        // This builds the dialog and its listener; showing it is left to the dialog instance.
        showReferFriendDialog(args = referFriendArgs)
    }

    /**
     * Presenter feedback appears as a snackbar tinted with colorPrimary. It does nothing when the
     * view is already gone.
     */
    override fun showMessage(operationResult: String) {
        view?.showSnackbar(operationResult, color = colorPrimary)
    }

    /**
     * Resource variant of showMessage. The id is resolved with getString before the snackbar is
     * shown.
     */
    override fun showMessageRes(operationResult: Int) {
        view?.showSnackbar(getString(operationResult), color = colorPrimary)
    }

    /**
     * Must run before anything reads colorPrimary, because that lateinit field is first assigned
     * here.
     */
    private fun applyTheme(themeCommunity: Community) {
        val communityBuilderActionColor = themeCommunity.colorProperties.primary
        colorPrimary = communityBuilderActionColor

        val colorPrimaryValue = Color.parseColor(colorPrimary)
        val btnLogoutDrawable = (findCachedView(ViewIds.btnLogout) as Button)

        val baseActivity = activity as BaseActivity
        // Gives the logout button a rectangle with 2dp corners filled with the primary colour. The
        // ripple colour comes from ColorUtils2.blend of that colour with 0.2.
        btnLogoutDrawable.background = DrawableBuilder()
            .rectangle()
            .cornerRadius(2.dpToPx(baseActivity))
            .solidColor(colorPrimaryValue)
            .ripple()
            .rippleColor(ColorUtils2.blend(colorPrimaryValue, 0.2))
            .build()
    }

    /**
     * Creates a new dialog on each call, replacing the previous reference, and passes
     * colorPrimary, so applyTheme must already have run.
     */
    private fun showReferFriendDialog(args: ReferFriendArgs) {
        actionItemDialog = ActionItemListDialog.newInstance(args, colorPrimary)
        actionItemDialog?.setListener(object : ActionItemListDialog.ActionListener {
            override fun onClick() {
                actionItemDialog?.dismiss()
                val activity = activity as BaseActivity
                // Needs both inviteCode and inviteUrl to be non-null at click time; the non-null
                // assertions throw otherwise.
                activity.shareInvite(args.inviteCode!!, args.inviteUrl!!)
            }
        })
    }

    private fun showLogoutDialog(
        logoutMessage: String
    ) {
        // Does nothing when the fragment has no context, so no dialog appears while detached.
        context?.let {
            // The button colour is read again from the onboarding community rather than from
            // colorPrimary. Both come from getOnboardingCommunity().colorProperties.primary.
            val communityBuilderActionColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
            it.showConfirmDialog(
                message = logoutMessage,
                confirmActionTitle = android.R.string.ok,
                cancelActionTitle = android.R.string.cancel,
                buttonTextColor = Color.parseColor(communityBuilderActionColor),
                onConfirm = {
                    runIfOnline(
                        isOnlineAction = {
                            presenter.logout()
                        },
                        isOfflineAction = {
                            view?.showSnackbar(
                                message = getString(R.string.message_offline_network),
                                color = colorPrimary
                            )
                        }
                    )
                },
                onCancel = null
            )
        }
    }

    /**
     * Applies the loaded user to the screen and ends the loading state. It is reached only from
     * onUserLoaded.
     */
    private fun bindUserDetails() {
        updateReferAndMaintenanceViews()

        // Built by string templates over nullable fields. The cached lookup allows the view to be
        // absent.
        val fullName = "${user?.firstName} ${user?.lastName}"
        (findCachedView(ViewIds.tvUsername) as TextView?)?.text = fullName

        // ifElse picks one of the two lambdas by BuildConfig.DEBUG. The second format also
        // includes the version code as text.
        ifElse(
            BuildConfig.DEBUG,
            {
                view?.findViewById<TextView>(R.id.tvAppVersionName)?.text = getString(R.string.formatter_app_version_release, BuildConfig.VERSION_NAME)
            },
            {
                view?.findViewById<TextView>(R.id.tvAppVersionName)?.text = getString(R.string.formatter_app_version_debug, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE.toString())
            }
        )

        // The loader is hidden only after the row visibility, the name and the version label are
        // set.
        hideLoader()
    }

    /**
     * The repositories receive the activity as their context, so the presenter is built here once
     * the activity exists and is loaded right away.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter = SettingsPresenterImpl(
            proxyView = this,
            coroutineScopeContext = scopeContext,
            attributeRepository = AppComponent.provideAttributeRepository(
                context = activity as BaseActivity
            ),
            profileRepository = AppComponent.provideProfileRepository(
                context = activity as BaseActivity
            ),
            communityRepository = AppComponent.provideCommunityRepository(
                context = activity as BaseActivity
            )
        )

        loadSettings()
    }

    override fun onNothing() {
        // Do Nothing.
    }

    override fun getScreenName(): String {
        return "SETTINGS"
    }

    /**
     * Reacts only to request code 116 when the result carries the maintenance flag, and reloads
     * settings only when that flag is false. The default true matters only if the extra holds no
     * boolean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 116) {
            data?.let {
                if (it.containsExtra("EXTRA_ARGUMENTS_WAS_MAINTENANCE_SCREEN_MINIMIZED")) {
                    val wasMaintenanceScreenMinimized = it.getBooleanExtra(
                        "EXTRA_ARGUMENTS_WAS_MAINTENANCE_SCREEN_MINIMIZED", true
                    )
                    if (!wasMaintenanceScreenMinimized) {
                        onForegrounded()
                    }
                }
            }
        }
    }

    /**
     * Dismisses the refer dialog only when its inner dialog exists and is showing.
     */
    override fun onPause() {
        super.onPause()
        if (actionItemDialog?.dialog?.isShowing == true) {
            actionItemDialog?.dismiss()
        }
    }

    /**
     * The toolbar is set up first, then the theme. Because applyTheme runs here, colorPrimary is
     * set before any presenter callback can use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        applyTheme((activity as BaseActivity).getOnboardingCommunity())
    }

    /**
     * The refer row is visible only when isReferFriendEnabled is true; false, null or a missing
     * user hides it.
     */
    private fun updateReferAndMaintenanceViews() {
        if (user?.isReferFriendEnabled == true) {
            view?.findViewById<TextView>(R.id.tvReferFriend)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tvReferFriend)?.visibility = View.GONE
        }

        // The maintenance block is shown when isTestUser is true and hidden when it is false. When
        // the flag or the user is null, its visibility is left unchanged.
        if (user?.isTestUser == true) {
            (findCachedView(ViewIds.llProfileMaintenance) as LinearLayout?)?.visibility = View.VISIBLE
        } else if (user?.isTestUser == false) {
            (findCachedView(ViewIds.llProfileMaintenance) as LinearLayout?)?.visibility = View.GONE
        }
    }

    /**
     * Coming back to the foreground reloads settings through the presenter, as the first load
     * does.
     */
    override fun onForegrounded() {
        loadSettings()
    }

    /**
     * Builds the page address by appending urlEndPoint to a fixed base. For example, "app/terms"
     * becomes that base followed by /app/terms.
     */
    private fun openWebView(urlEndPoint: String, title: String) {
        val activity = activity as BaseActivity
        activity.startActivity(
            Intent(activity, WebViewActivity::class.java).apply {
                putExtra("WEBVIEW_TITLE", title)
                putExtra("WEBVIEW_URL", "https://app.example/${urlEndPoint}")
            },
            null
        )
    }

    /**
     * Asks the host to show error state 1. It does nothing when the host is not a
     * SettingsActivity.
     */
    override fun onSettingsTabSelected() {
        (activity as? SettingsActivity)?.showError(1)
    }

    /**
     * Sets the close icon, the title and the bold font for both the collapsed and the expanded
     * title. The navigation click goes back through the activity.
     */
    private fun setupToolbar() {
        (findCachedView(ViewIds.toolbarUserSettings) as Toolbar).apply {
            setNavigationIcon(R.drawable.ic_close)
            title = getString(R.string.label_settings_toolbar_title)
        }

        val typeface = ResourcesCompat.getFont(
            requireContext(),
            R.font.proximanova_bold
        )

        (findCachedView(ViewIds.toolbarUserSettings) as Toolbar).setNavigationOnClickListener { onToolbarNavigationClick(it) }

        (findCachedView(ViewIds.collapsing_toolbar) as CollapsingToolbarLayout).setCollapsedTitleTypeface(typeface)
        (findCachedView(ViewIds.collapsing_toolbar) as CollapsingToolbarLayout).setExpandedTitleTypeface(typeface)

        (findCachedView(ViewIds.tvContactSupport) as TextView).visibility = View.GONE
    }

    /**
     * The view argument is not read; going back is delegated to SettingsActivity.onBackPressed.
     */
    private fun onToolbarNavigationClick(view: View?) {
        (activity as SettingsActivity).onBackPressed()
    }

    /**
     * Steps run in this order: clear app state through AppUtils, stop job 1001, start
     * LandingActivity with the LOGOUT flow flag, hide the loader, finish this task's activities,
     * then clear the session.
     */
    override fun logoutUser() {
        AppUtils.logout()
        AppUtils.stopJob(requireContext(), 1001)

        (activity as SettingsActivity).startActivity(
            Intent(activity as SettingsActivity, LandingActivity::class.java).apply {
                putExtra("EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE", "LOGOUT")
            },
            null
        )

        hideLoader()
        (activity as SettingsActivity).finishAffinity()
        (activity as? BaseActivity)?.clearSession()
    }

    /**
     * A retry opens the maintenance screen instead of calling the presenter again.
     */
    override fun onRetry() {
        showMaintenanceScreen()
    }

    /**
     * Both the first load and every foreground return go through this call to presenter.load.
     */
    private fun loadSettings() {
        presenter.load()
    }

    /**
     * Maps view ids to views found in the current view hierarchy. It is valid only until
     * onDestroyView clears it.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private fun findCachedView(
        viewId: Int
    ): View? {
        return viewCache.getOrPut(viewId) {
            // The return inside the lambda leaves findCachedView itself with null before anything
            // is stored, so missing views are never cached and a later call looks them up again.
            view?.findViewById(viewId) ?: return null
        }
    }

    /**
     * Drops every cached view, so the next lookup searches the current hierarchy again.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Clears the cache once the view is destroyed, so a recreated view never gets views from the
     * old hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
