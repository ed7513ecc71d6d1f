/*
 * Shows one step of the usage-permission setup, chosen by a bundle type string taken from the
 * fragment arguments. onActivityCreated reads the arguments, fills in the header image, texts and
 * button label, loads a WebView page whose URL comes from shared preferences, and only then
 * creates the presenter. Button taps go through SetupButtonClickListener to onPermissionChecked.
 * That method either asks the presenter to update the contributor status or asks the host activity
 * to request the SDK permission. The presenter reports back through onPermissionUpdated, which
 * stores the result on dataUsageStep, notifies the listener and re-runs the per-step check that
 * may close the step.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melleto.contributor.ViewIds
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.base.ContributorApplication
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.resetWebView
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.utils.WebViewClientFactory
import com.kusu.linkedinlogin.R as LoginR
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.UMSDK.PermissionStatus

import logging.Logger
import top.defaults.drawabletoolbox.DrawableBuilder

import java.util.Locale

/**
 * A [Fragment] subclass to perform the setup action for [DataUsageStep]s
 */
class PermissionSetupStepFragment : BaseFragment(), UsagePermissionView {

    /**
     * Assigned only through setUsagePermissionListener. It is read by onPermissionUpdated and by
     * the click listener for "setup_completed", so it must be set before either can run, or the
     * lateinit access throws.
     */
    internal lateinit var enableUsagePermissionListener: UsagePermissionListener
        private set

    /**
     * Assigned at the end of onActivityCreated, so onPermissionChecked must not run before then.
     */
    override lateinit var presenter: UsagePermissionPresenter

    /**
     * Read once, when the fragment instance is constructed, with an empty-string default.
     * loadInitialUrl loads it for every bundle type except "setup_completed".
     */
    private val accessibilityUrl: String? = AppPreferences.getSharedPreferences().getString("accessibility_url", "")
    /**
     * Loaded by loadInitialUrl only when the bundle type is "setup_completed".
     */
    private val setupCompleteUrl: String? = AppPreferences.getSharedPreferences().getString("setup_complete_url", "")
    /**
     * Replaced by applyThemeColor with the community's primary color, including when that color is
     * null.
     */
    private var primaryColor: String? = "#5D38FA"

    /**
     * Step key read from the arguments. It is readable from outside so that
     * SetupButtonClickListener can dispatch on it. The values matched in this file are the
     * "-disabled", "-enabled" and "-installed" variants of the VPN, certificate and accessibility
     * steps, plus "setup_completed".
     */
    var bundleType: String? = ""
        private set

    /**
     * Null when the fragment has no arguments. Every check compares it with true, so null behaves
     * like false.
     */
    private var errorMode: Boolean? = false
    /**
     * Created once, on first use in setListeners, and shared by all three clickable views, which
     * it tells apart by id.
     */
    private val clickListener by lazy { SetupButtonClickListener(this) }

    /**
     * Parcelable from the arguments. onPermissionUpdated overwrites its
     * contributorPermissionStatus, and the update*Button methods read it to decide whether the
     * step is finished.
     */
    var dataUsageStep: DataUsageStep? = null

    /**
     * readArguments must come first because refreshUi and loadInitialUrl both branch on bundleType
     * and errorMode.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        refreshUi()
        loadInitialUrl()
        // Created after the UI is filled in. Any call to onPermissionChecked before this line
        // would hit an uninitialized lateinit.
        presenter = DefaultUsagePermissionPresenter(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )
    }

    /**
     * Re-checks the action for the current step whenever the screen is shown again.
     */
    override fun onResume() {
        super.onResume()

        Logger.d("Usage Permission Step Resumed $bundleType")
        // Runs after onActivityCreated, so bundleType is already set. If the SDK now reports the
        // permission as granted and the contributor status is true, this call closes the step.
        enableActionButton()
    }

    /**
     * A callback method invoked when fragment's view has been created successfully.
     * @param[view] the inflated [View] for this [Fragment]
     * @param[savedInstanceState] the fragment's previously saved state if any.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs before onActivityCreated, so the theme is applied before the
        // arguments are read. Only direct children of this layout are styled.
        requireView().findViewById<LinearLayout>(ViewIds.llUsageStepAction).apply {
            applyThemeColor(this)
        }
    }

    /**
     * Apply the primary color to the action button and the "not interested" text
     */
    private fun applyThemeColor(viewGroup: ViewGroup) {
        // Takes the primary color string from the host activity's onboarding community. When that
        // color is null, nothing is restyled.
        with((activity as BaseActivity).getOnboardingCommunity()) {
            val primaryColor = colorProperties.primary
            this@PermissionSetupStepFragment.primaryColor = primaryColor
            if (primaryColor != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                val color = Color.parseColor(primaryColor)
                with(viewGroup) {
                    val childCount = childCount
                    if (childCount > 0) {
                        for (index in 0 until childCount) {
                            val child = getChildAt(index)
                            // Button is tested before TextView because Button extends TextView.
                            // Swapping the order would send buttons into the text-color branch.
                            if (child is Button) {
                                // Rounded background (5 dp corners) in the primary color, with a
                                // ripple in that color blended by 0.2.
                                child.background = DrawableBuilder()
                                    .rectangle()
                                    .cornerRadius(dpToPx(5, activity as BaseActivity))
                                    .solidColor(color)
                                    .ripple()
                                    .rippleColor(
                                        ColorUtils2.blend(color, 0.2)
                                    )
                                    .build()
                            } else if (child is TextView) {
                                // Among the plain TextViews, only the "not interested" label is
                                // recolored.
                                if (child.id == R.id.tvDataUsageNotInterested) {
                                    child.setTextColor(color)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to update texts for various [DataUsageStep]s
     */
    private fun setDefaultHeaderTexts() {
        val resources = (activity as BaseActivity).hostContext.resources
        val formatterHeader = resources.getStringArray(R.array.permission_description_default)
        val formatter = resources.getStringArray(R.array.array_permission_title)
        val formatterDescription = resources.getStringArray(R.array.array_usage_permission_description)
        val appName = resources.getString(LoginR.string.app_name)
        // Array indices per step are 1 for VPN, 2 for certificate and 3 for accessibility.
        when (bundleType) {
            "setup_completed" -> showSetupCompleteTexts()
            "accessibility-permission-enabled" -> {
                // The app name is substituted into entry 3 of each array. Any bundle type not
                // listed here, such as the "-disabled" ones, falls through to the empty else and
                // keeps the layout's texts.
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text =
                    String.format(formatterHeader[3], appName)
                showTitle(String.format(formatter[3], appName))
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text =
                    String.format(formatterDescription[3], appName)
            }
            "vpn-installed" -> {
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text =
                    String.format(formatterHeader[1], appName)
                showTitle(String.format(formatter[1], appName))
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text =
                    String.format(formatterDescription[1], appName)
            }
            "vpn-certificate-installed" -> {
                // Unlike the VPN and accessibility cases, the header entry is assigned as is, with
                // no app name substituted.
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text = formatterHeader[2]
                showTitle(String.format(formatter[2], appName))
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text =
                    String.format(formatterDescription[2], appName)
            }
            else -> {
            }
        }
    }

    /**
     * Special Case when there's an error in the permission status for any of the [DataUsageStep]s
     */
    private fun setErrorHeaderTexts() {
        val resources = (activity as BaseActivity).hostContext.resources
        val formatterHeader = resources.getStringArray(R.array.permission_description_default)
        val formatter = resources.getStringArray(R.array.array_permission_title)
        val formatterDescription = resources.getStringArray(R.array.array_usage_permission_description)
        val appName = resources.getString(LoginR.string.app_name)
        // In error mode the header becomes this format string filled with the raw header array
        // entry. The title and description are built the same way as in setDefaultHeaderTexts.
        val formatterText = resources.getString(R.string.formatter_error_permission_setup_header)
        when (bundleType) {
            "setup_completed" -> showSetupCompleteTexts()
            "accessibility-permission-enabled" -> {
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text =
                    String.format(
                        formatterText,
                        formatterHeader[3]
                    )
                showTitle(String.format(formatter[3], appName))
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text =
                    String.format(formatterDescription[3], appName)
            }
            "vpn-installed" -> {
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text =
                    String.format(
                        formatterText,
                        formatterHeader[1]
                    )
                showTitle(String.format(formatter[1], appName))
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text =
                    String.format(formatterDescription[1], appName)
            }
            "vpn-certificate-installed" -> {
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text =
                    String.format(
                        formatterText,
                        formatterHeader[2]
                    )
                showTitle(String.format(formatter[2], appName))
                requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text =
                    String.format(formatterDescription[2], appName)
            }
            else -> {
            }
        }
    }

    /**
     * Method to set the header image for various [DataUsageStep]s
     */
    private fun setHeaderImage() {
        // Both the "-disabled" and the "-enabled"/"-installed" variants of each step share one
        // image. Any other type maps to -1, which clears the image to null.
        val resId = when (bundleType) {
            "vpn-certificate-disabled" -> R.drawable.ic_install_vpn_certificate
            "setup_completed" -> R.drawable.ic_award
            "vpn-disabled" -> R.drawable.ic_enable_vpn
            "accessibility-permission-disabled" -> R.drawable.ic_android_permissions
            "accessibility-permission-enabled" -> R.drawable.ic_android_permissions
            "vpn-installed" -> R.drawable.ic_enable_vpn
            "vpn-certificate-installed" -> R.drawable.ic_install_vpn_certificate
            else -> -1
        }
        requireView().findViewById<ImageView>(ViewIds.ivUsagePermission).setImageDrawable(
            if (resId == -1) null else ContextCompat.getDrawable(
                activity as BaseActivity,
                resId
            )
        )
    }

    /**
     * Update the header text and texts for various [DataUsageStep]s
     */
    private fun updateHeaderTexts() {
        // A null errorMode takes the default branch.
        if (errorMode == true) {
            setErrorHeaderTexts()
        } else {
            setDefaultHeaderTexts()
        }
    }

    /**
     * Called once the contributor permission status has been updated.
     * Stores the result on the current step, notifies the listener and
     * refreshes the action button.
     */
    override fun onPermissionUpdated(updatedSuccessfully: Boolean) {
        // Storing the result before enableActionButton lets the step check see it. For example,
        // true together with an SDK status of PERMISSION_GRANTED closes the step.
        hideLoader()
        dataUsageStep?.contributorPermissionStatus = updatedSuccessfully
        // The listener receives the bundle type string as its request data.
        enableUsagePermissionListener.onRequestData(bundleType)
        enableActionButton()
    }

    /**
     * Set the listener notified when this step requests data
     */
    fun setUsagePermissionListener(usagePermissionListener: UsagePermissionListener) {
        enableUsagePermissionListener = usagePermissionListener
    }

    /**
     * Update the contributor status when the SDK permission is granted,
     * otherwise ask the host activity to request the permission.
     */
    internal fun onPermissionChecked(usagePermissionStep: String, sdkPermissionStatus: PermissionStatus) {
        // A granted SDK permission only needs the contributor status synced through the presenter.
        // Any other status asks the host to request the permission and disables the button until
        // enableActionButton runs again, from onResume or onPermissionUpdated. If the host is not
        // a UsageSetupActivity, no request is made, but the button is still disabled.
        if (sdkPermissionStatus == PermissionStatus.PERMISSION_GRANTED) {
            presenter.updateContributorPermissionStatus(usagePermissionStep)
        } else {
            (activity as? UsageSetupActivity)?.requestUsagePermission(usagePermissionStep)
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).setEnabledState(false)
        }
    }

    /**
     * Enable the action button and update it for the current step
     */
    private fun enableActionButton() {
        requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).setEnabledState(true)
        // A null bundleType skips the step check and leaves the button enabled with its current
        // text.
        bundleType?.let { performStepAction(it) }
    }

    /**
     * Method used to initialize any listeners required by [BaseFragment]
     */
    override fun setListeners() {
        // All three views share one listener, which tells them apart by view id.
        with(requireView()) {
            findViewById<Button>(ViewIds.btnDataUsageStepAction).setOnClickListener(clickListener)
            findViewById<TextView>(ViewIds.tvDataUsageNotInterested).setOnClickListener(clickListener)
            findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener(clickListener)
        }
    }

    /**
     * Update the toolbar for this step
     */
    override fun onToolbarUpdate() {
        updateToolbarVisibility()
    }

    /**
     * Hide The [Toolbar] visibility based on the error mode
     */
    private fun updateToolbarVisibility() {
        // In error mode the toolbar is shown with only the navigate-up icon, which is switched to
        // a close icon. Otherwise the whole toolbar is hidden.
        if (errorMode == true) {
            requireView().findViewById<View>(ViewIds.toolbar).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvToolbarAction).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.ivNavigateUp)
                .apply { setImageResource(R.drawable.ic_close) }
        } else {
            requireView().findViewById<View>(ViewIds.toolbar).visibility = View.GONE
        }
    }

    /**
     * Set up the WebView and load the given url into it.
     */
    private fun loadWebViewUrl(urlToLoad: String?) {

        with(requireView().findViewById<WebView>(ViewIds.webViewUsageAP)) {

            // The WebView is reset before the new client is installed and the URL is loaded.
            resetWebView(this)
            // The loader is shown when a page starts and hidden on finish or on error. Link
            // actions are handed to WebUriHandler.
            webViewClient = WebViewClientFactory.create(
                onPageStarted = { this@PermissionSetupStepFragment.showLoader() },
                onPageFinished = {
                    setInitialScale(90)
                    this@PermissionSetupStepFragment.hideLoader()
                },
                onLinkAction = { webView, uri ->
                    WebUriHandler.openLink(webView, uri)
                },
                onPageError = { _, _, _ -> this@PermissionSetupStepFragment.hideLoader() }
            )
            // A null URL loads nothing. The !! throws a NullPointerException if
            // AppUtils.webViewHeaders is null when a URL is present.
            urlToLoad?.let { loadUrl(it, AppUtils.webViewHeaders!!) }
        }
    }

    /**
     * Update the action button text based on the error mode and the current step
     */
    fun updateActionButtonText() {

        // Error mode is checked first. For example, "setup_completed" opened in error mode gets
        // the fix-setup label and a hidden "not interested" text.
        when {
            errorMode == true -> {
                requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                    text =
                        (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_fix_setup)
                }
                requireView().findViewById<TextView>(ViewIds.tvDataUsageNotInterested).apply {
                    visibility = View.GONE
                }
            }
            bundleType == "setup_completed" -> {
                requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                    text = (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_data_usage_setup_finished)
                }
                requireView().findViewById<TextView>(ViewIds.tvDataUsageNotInterested).apply {
                    visibility = View.GONE
                }
            }
            else -> {
                requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                    text = (activity as BaseActivity).hostContext.resources.getString(R.string.label_continue)
                }
                requireView().findViewById<TextView>(ViewIds.tvDataUsageNotInterested).apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Check the [bundleType] for this step and perform actions accordingly
     */
    private fun performStepAction(dataUsageStepActionType: String) {
        // Only the three "-enabled"/"-installed" types have a handler. Any other type keeps the
        // label set by updateActionButtonText.
        when (dataUsageStepActionType) {
            "accessibility-permission-enabled" -> updateAccessibilityButton(dataUsageStep)
            "vpn-installed" -> updateVpnButton(dataUsageStep)
            "vpn-certificate-installed" -> updateCertificateButton(dataUsageStep)
        }
    }

    /**
     * Perform action associated with [UMSDK.getAccessibilityPermissionStatus].
     */
    private fun updateAccessibilityButton(dataUsageStep: DataUsageStep?) {

        // PERMISSION_REQUIRED or FEATURE_NOT_ENABLED gives the fix-setup label in error mode and
        // the grant label otherwise. PERMISSION_GRANTED gives the update-status label while the
        // contributor status is false, and closes the step once it is true. Any other combination,
        // including a null step, leaves the label unchanged. The SDK status is queried again in
        // each condition.
        if ((UMSDK.getAccessibilityPermissionStatus()
                    == PermissionStatus.PERMISSION_REQUIRED || UMSDK.getAccessibilityPermissionStatus()
                    == PermissionStatus.FEATURE_NOT_ENABLED) && errorMode == true
        ) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_fix_setup)
            }
        } else if ((UMSDK.getAccessibilityPermissionStatus()
                    == PermissionStatus.PERMISSION_REQUIRED || UMSDK.getAccessibilityPermissionStatus()
                    == PermissionStatus.FEATURE_NOT_ENABLED) && errorMode != true
        ) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_grant_accessibility_permissions)
            }
        } else if (UMSDK.getAccessibilityPermissionStatus() == PermissionStatus.PERMISSION_GRANTED && dataUsageStep?.contributorPermissionStatus == false) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_update_contributor_status)
            }
        } else if (UMSDK.getAccessibilityPermissionStatus() == PermissionStatus.PERMISSION_GRANTED && dataUsageStep?.contributorPermissionStatus == true) {
            // After cancelling the notification, this step leaves through goBackToSetup, while the
            // VPN and certificate steps call onBackPressed directly.
            ContributorApplication.getQuavaTixProvider().cancelAccessibilityPermissionNotification(
                (activity as BaseActivity)
            )
            goBackToSetup()
        }
    }

    /**
     * Perform action associated with [UMSDK.getVPNPermissionStatus].
     */
    private fun updateVpnButton(dataUsageStep: DataUsageStep?) {

        // Same four-way choice as the accessibility step, driven by the VPN permission status and
        // ending in the enable-VPN label.
        if ((UMSDK.getVPNPermissionStatus()
                    == PermissionStatus.PERMISSION_REQUIRED || UMSDK.getVPNPermissionStatus()
                    == PermissionStatus.FEATURE_NOT_ENABLED) && errorMode == true
        ) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_fix_setup)
            }
        } else if ((UMSDK.getVPNPermissionStatus()
                    == PermissionStatus.PERMISSION_REQUIRED || UMSDK.getVPNPermissionStatus()
                    == PermissionStatus.FEATURE_NOT_ENABLED) && errorMode != true
        ) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_enable_vpn)
            }
        } else if (UMSDK.getVPNPermissionStatus() == PermissionStatus.PERMISSION_GRANTED && dataUsageStep?.contributorPermissionStatus == false) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_update_contributor_status)
            }
        } else if (UMSDK.getVPNPermissionStatus() == PermissionStatus.PERMISSION_GRANTED && dataUsageStep?.contributorPermissionStatus == true) {
            // Once both permissions are granted, the notification is cancelled and the step is
            // left through the host's back handling.
            ContributorApplication.getQuavaTixProvider().cancelVPNPermissionNotification((activity as BaseActivity))
            (activity as? BaseActivity)?.onBackPressed()
        }
    }

    /**
     * Perform action associated with [UMSDK.getCertificatePermissionStatus].
     */
    private fun updateCertificateButton(dataUsageStep: DataUsageStep?) {

        // Same first three branches as the other steps, driven by the certificate status and
        // ending in the install-certificate label.
        if ((UMSDK.getCertificatePermissionStatus()
                    == PermissionStatus.PERMISSION_REQUIRED || UMSDK.getCertificatePermissionStatus()
                    == PermissionStatus.FEATURE_NOT_ENABLED) && errorMode == true
        ) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_fix_setup)
            }
        } else if ((UMSDK.getCertificatePermissionStatus()
                    == PermissionStatus.PERMISSION_REQUIRED || UMSDK.getCertificatePermissionStatus()
                    == PermissionStatus.FEATURE_NOT_ENABLED) && errorMode != true
        ) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_install_vpn_certificate)
            }
        } else if (UMSDK.getCertificatePermissionStatus() == PermissionStatus.PERMISSION_GRANTED && dataUsageStep?.contributorPermissionStatus == false) {
            requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text =
                    (activity as BaseActivity).hostContext.resources.getString(R.string.label_action_update_contributor_status)
            }
        }
        // This check sits outside the else-if chain, so it is evaluated after the chain whatever
        // branch ran.
        if (UMSDK.getCertificatePermissionStatus() == PermissionStatus.PERMISSION_GRANTED && dataUsageStep?.contributorPermissionStatus == true) {
            ContributorApplication.getQuavaTixProvider().cancelInstallCertificateNotification((activity as BaseActivity))
            (activity as? BaseActivity)?.onBackPressed()
        }
    }

    /**
     * Read [Bundle] arguments passed to this [Fragment]
     */
    private fun readArguments() {
        // Every value is null when the fragment has no arguments. getBoolean returns false for a
        // missing key when arguments exist.
        bundleType = arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
        dataUsageStep = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")
        errorMode = arguments?.getBoolean("EXTRA_ARGUMENTS_USAGE_COLLECTION_IS_ERROR_MODE")
    }

    /**
     * Refresh the user interface for this [Fragment]
     */
    private fun refreshUi() {
        // Image, then texts, then button label. The texts depend on errorMode and bundleType, both
        // set by readArguments.
        setHeaderImage()
        updateHeaderTexts()
        updateActionButtonText()
    }

    override fun getLayoutId(): Int = R.layout.fragment_usage_step

    /**
     * Get the current screen name
     */
    override fun getScreenName(): String {
        // The completed setup has its own name, every other step is named after its bundle type and mode
        return when {
            // Reads the arguments directly, so it does not depend on readArguments having run.
            // Example: "vpn-installed" in error mode gives
            // "USAGE_COLLECTION_PERMISSION_VPN-INSTALLED_FIX_SETUP". A missing type is formatted
            // as "null".
            arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE") == "setup_completed" ->
                "USAGE_COLLECTION_SETUP_COMPLETED"
            else -> String.format(
                "USAGE_COLLECTION_PERMISSION_%1\$s_%2\$s",
                arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")?.toUpperCase(Locale.getDefault()),
                if (arguments?.getBoolean("EXTRA_ARGUMENTS_USAGE_COLLECTION_IS_ERROR_MODE") == true) "FIX_SETUP" else "SETUP"
            )
        }
    }

    /**
     * Show the title, or hide it when the text is blank
     */
    private fun showTitle(titleText: String) {
        if (!titleText.isNullOrBlank()) {
            // Blank text hides the title view instead of showing an empty line.
            requireView().findViewById<TextView>(ViewIds.tvUsagePermissionTitle).apply {
                text = titleText
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tvUsagePermissionTitle).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Leave this step, or open [UsageStartedActivity] when the setup was opened from an offer
     */
    private fun goBackToSetup() {
        // Reads the host activity's intent extra, not the fragment arguments. This local shadows
        // the bundleType field.
        val bundleType = (activity as BaseActivity).intent?.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")
        // "FIX_USAGE_COLLECTION_PERMISSION" only logs and stays on this screen. "OFFER_RESPONSE"
        // opens UsageStartedActivity. Anything else, including null, goes back through
        // UsageSetupActivity.
        when (bundleType) {
            "FIX_USAGE_COLLECTION_PERMISSION" -> Logger.d("Don't Show Data Usage Setup Completed In All Permissions Granted")
            "OFFER_RESPONSE" -> {
                Logger.d("Opened from Offer Response")
                (activity as? UsageSetupActivity)?.let {
                    // Forwards the OfferResponse parcel from the host's intent and marks the
                    // launch as "USAGE_COLLECTION_OFFER". The host starts it for a result with
                    // request code 111.
                    Intent(it, UsageStartedActivity::class.java).apply {
                        putExtra(
                            "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                            "USAGE_COLLECTION_OFFER"
                        )
                        putExtra(
                            "EXTRA_ARGUMENTS_DATA",
                            (activity as? UsageSetupActivity)?.intent?.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")
                        )
                    }.run {
                        it.startActivityForResult(
                            this,
                            111,
                            null
                        )
                    }
                }
            }
            else -> (activity as? UsageSetupActivity)?.onBackPressed()
        }
    }

    /**
     * Method is used to load initial url in [webView]
     */
    private fun loadInitialUrl() {
        // "setup_completed" loads setupCompleteUrl; every other type, including null, loads
        // accessibilityUrl.
        if (bundleType == "setup_completed") {
            loadWebViewUrl(setupCompleteUrl)
        } else {
            loadWebViewUrl(accessibilityUrl)
        }
    }

    /**
     * Method is used to set data for setup complete flow
     */
    private fun showSetupCompleteTexts() {
        // Uses single string resources instead of the per-step arrays. Only the description has
        // the app name substituted.
        with((activity as BaseActivity).hostContext.resources) {
            requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader).text =
                getString(R.string.label_header_title_data_usage_setup_complete)
            showTitle(getString(R.string.label_header_description_data_usage_setup_complete))
            requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription).text = getString(
                R.string.label_content_description_data_usage_setup_complete,
                getString(LoginR.string.app_name)
            )
        }
    }

    /**
     * Listener notified with the data of the current step
     */
    interface UsagePermissionListener {
        /**
         * Called with the bundle type string, from onPermissionUpdated and from a click on the
         * "setup_completed" action button.
         */
        fun onRequestData(requestData: Any?)
    }
}
