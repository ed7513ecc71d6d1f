/*
 * Runs one step of an app-and-browser usage setup flow: it fills a static screen, themes its
 * action views with the onboarding community's primary color, loads an intro page into a WebView
 * and hands the primary button to a presenter. When the presenter calls preRegisterPanelist, the
 * usage SDK is activated if needed and asked to register the email. The outcome comes back as a
 * local broadcast handled by a receiver that is registered in onResume and unregistered in
 * onPause. On success a preference flag is stored and the host activity moves on to the data-usage
 * steps; on failure a snackbar in the primary color is shown. primaryColorHex is the state shared
 * by theming, link spans and the error snackbar.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.initial_setup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.clearCache
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity
import com.melleto.contributor.ui.feature.webview.WebViewActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.utils.WebViewClientFactory
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.coroutines.runBlocking
import top.defaults.drawabletoolbox.DrawableBuilder

class InitialSetupFragment : BaseFragment(), InitialSetupView {

    /**
     * Holds the default until applyThemeColors replaces it with the community color; the link
     * spans and the failure snackbar read it later.
     */
    var primaryColorHex: String? = "#5D38FA"
        private set

    override lateinit var presenter: InitialSetupPresenter

    /**
     * Lazy, so one debounced instance is created on first use in setClickListeners and shared by
     * both clickable views.
     */
    private val clickListener by lazy { ActionClickListener(this) }

    /**
     * Lazy, so onResume registers and onPause unregisters the same instance; LocalBroadcastManager
     * can only unregister the exact receiver object it was given.
     */
    private val mRMRegistrationBroadcastListener: BroadcastReceiver by lazy { RegistrationBroadcastListener(this) }

    /**
     * The fragment lifecycle calls this after onViewCreated, so primaryColorHex already holds the
     * community color when bindContent builds the link spans; the presenter is created before
     * start() because start may call back into this view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindContent()
        presenter = InitialSetupPresenterImpl(
            this,
            scopeContext, AppComponent.provideProfileRepository(activity as BaseActivity)
        )
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actionContainer = requireView().findViewById<LinearLayout>(ViewIds.llUsageStepAction)
        applyThemeColors(actionContainer)
        loadIntroPage("")
    }

    override fun onResume() {
        super.onResume()
        // Broadcasts are handled only between resume and pause, so results that arrive while
        // paused depend on the resend done during registration.
        registerBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity as BaseActivity).unregisterReceiver(mRMRegistrationBroadcastListener);
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEmptyHook() {
    }

    /**
     * Both views share one listener, which tells them apart by view id.
     */
    override fun setClickListeners() {
        requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(ViewIds.tvDataUsageNotInterested).setOnClickListener(clickListener)
    }

    /**
     * Only direct children of the container are visited, so nested views keep their colors;
     * Color.parseColor throws IllegalArgumentException if the community value is not a valid color
     * string.
     */
    private fun applyThemeColors(container: ViewGroup) {
        primaryColorHex = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        val color = Color.parseColor(primaryColorHex)
        for (i in 0 until container.childCount) {

            val child = container.getChildAt(i)
            // Button is a subclass of TextView, so this check must come before the TextView branch
            // or buttons would fall into it.
            if (child is Button) {
                val background: Drawable =
                    DrawableBuilder()
                        .rectangle()
                        .cornerRadius(dpToPx(5, activity as BaseActivity))
                        .solidColor(color)
                        .ripple()
                        .rippleColor(ColorUtils2.blend(color, 0.2))
                        .build();
                val btn = child as Button
                btn.background = background
            } else if (child is TextView) {
                val textView = child as TextView
                val viewId = textView.id
                // Among the TextViews, only the "not interested" link takes the primary text
                // color.
                if (viewId == com.melleto.contributor.production.R.id.tvDataUsageNotInterested) {
                    textView.setTextColor(color)
                }
            }
        }
    }


    private fun bindContent() {
        val btnAction = requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction)
        // Labels come from the host context's resources, while the link texts below use the
        // fragment's own getString.
        btnAction.text = (activity as BaseActivity).hostContext.resources.getString(com.melleto.contributor.production.R.string.label_action_usage_initial_setup)
        val headerImage = requireView().findViewById<ImageView>(ViewIds.ivUsagePermission)
        headerImage.setImageResource(com.melleto.contributor.production.R.drawable.ic_app_browser_usage_60dp)
        val headerText = requireView().findViewById<TextView>(ViewIds.tvUsagePermissionHeader)
        headerText.text = (activity as BaseActivity).hostContext.resources.getString(com.melleto.contributor.production.R.string.label_header_title_usage_initial_setup)
        val headerTitle = requireView().findViewById<TextView>(ViewIds.tvUsagePermissionTitle)
        headerTitle.text = (activity as BaseActivity).hostContext.resources.getString(com.melleto.contributor.production.R.string.label_header_description_data_usage_initial_setup)
        val contentTextView =
            requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription)
        contentTextView.text =
            (activity as BaseActivity).hostContext.resources.getString(com.melleto.contributor.production.R.string.label_content_description_data_usage_initial_setup)
        // The FAQ label text is made clickable inside the description and opens the FAQ page; the
        // next call does the same for the privacy policy label.
        requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription)
            .setClickableSpans(
                *arrayOf(
                    Pair(
                        getString(com.melleto.contributor.production.R.string.label_faq),
                        object : DebouncedClickListener(1000) {
                            // The 1000 ms debounce ignores repeated taps that would otherwise open
                            // several WebView activities.
                            override fun onClick(v: View) {
                                openWebPage(
                                    "app/app-and-browser-usage-faq",
                                    getString(com.melleto.contributor.production.R.string.label_faq)
                                )
                            }
                        })
                ), linkColor = Color.parseColor(
                    primaryColorHex
                )
            )
        requireView().findViewById<TextView>(ViewIds.tvUsagePermissionDescription)
            .setClickableSpans(
                *arrayOf(
                    Pair(
                        getString(com.melleto.contributor.production.R.string.privacy_policy),
                        object : DebouncedClickListener(1000) {
                            override fun onClick(v: View) {
                                openWebPage(
                                    "app/privacy",
                                    getString(com.melleto.contributor.production.R.string.privacy_policy)
                                )
                            }
                        }
                    )
                ), linkColor = Color.parseColor(
                    primaryColorHex
                )
            )
    }

    private fun registerBroadcastReceiver() {
        // These two action strings must match the ones the SDK broadcasts, or the receiver never
        // fires.
        val filter = IntentFilter().apply {
            addAction("ACTION_REGISTRATION_SUCCEEDED")
            addAction("ACTION_REGISTRATION_FAILED")
        }
        LocalBroadcastManager
            .getInstance(activity as BaseActivity)
            .registerReceiver(
                mRMRegistrationBroadcastListener, filter
            )
        // Called after registration so that any result the SDK resends is delivered to the
        // receiver that was just registered.
        UMSDK.resendUnacknowledgedBroadcasts()
    }

    override fun preRegisterPanelist(preRegistrationEmail: String) {
        logging.Logger.d("Panelist Pre-Registered")
        // The SDK is activated first when it is not active yet
        if (!UMSDK.isSDKActivated())
            // runBlocking blocks the calling thread until activation and the register call return;
            // the registration result does not come back here but arrives later as a broadcast.
            runBlocking {
                UMSDK.activateSDK()
                UMSDK.register(preRegistrationEmail, null)
            }
        else
            UMSDK.register(preRegistrationEmail, null)
    }


    /**
     * If the host is not a UsageSetupActivity, only the loader is hidden and the flow stays on
     * this screen.
     */
    private fun finishSetupFlow() {
        hideLoader()
        (activity as? UsageSetupActivity)?.showDataUsageSteps()
    }



    private class ActionClickListener(
        private val fragment: InitialSetupFragment
    ) : DebouncedClickListener(1000) {
        /**
         * A null view or an unknown id matches neither branch, so the click does nothing.
         */
        override fun onDebouncedClick(v: View?) {
            when (v?.id) {
                com.melleto.contributor.production.R.id.btnDataUsageStepAction -> fragment.presenter.onPrimaryAction()
                com.melleto.contributor.production.R.id.tvDataUsageNotInterested -> {
                    val activity = fragment.activity
                    if (activity is BaseActivity)
                        // "Not interested" leaves the step the same way the system back button
                        // would.
                        activity.onBackPressed()
                }
            }

        }
    }


    /**
     * Static nested class that holds the fragment explicitly, so it can reach the fragment's
     * private members without an inner-class reference.
     */
    private class RegistrationBroadcastListener(private val fragment: InitialSetupFragment) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var acknowledgeIntent = false
            // A null intent throws here; an intent without an action skips handling and is not
            // acknowledged.
            intent!!.action?.let { action ->
                logging.Logger.d("Reality Mine Intent " + intent)
                when (action) {
                    "ACTION_REGISTRATION_SUCCEEDED" -> {
                        acknowledgeIntent = true


                        // The pre-registered flag is written before leaving the step, so a later
                        // check sees it.
                        AppPreferences.putValue(
                            AppPreferences.getSharedPreferences(),
                            "is_quavatix_panelist_preregistered",
                            true
                        )
                        fragment.finishSetupFlow()
                    }

                    "ACTION_REGISTRATION_FAILED" -> {
                        acknowledgeIntent = true
                        val failureReason =
                            intent.getIntExtra(
                                "EXTRA_REGISTRATION_FAILURE_REASON",
                                3
                            )
                        logging.Logger.d(" Reality Mine Registration Error " + failureReason)
                        // The snackbar is skipped when no color is set or the fragment no longer
                        // has a view.
                        fragment.primaryColorHex?.let { colorHex ->
                            fragment.view?.showSnackbar(
                                message = fragment.getString(com.melleto.contributor.production.R.string.error_generic_message),
                                color = colorHex
                            )
                        }
                        fragment.hideLoader()
                    }
                }
            }

            // Only the two handled actions are acknowledged, so the resend in
            // registerBroadcastReceiver stops delivering those results once they have been
            // processed.
            if (acknowledgeIntent)
                UMSDK.acknowledgeBroadcast(intent)
        }

    }

    override fun loadIntroPage(introUrl: String) {
        // The cache is cleared before every load, so the intro page is always fetched fresh.
        requireView().findViewById<WebView>(ViewIds.webViewUsageAP).clearCache()

        // The client shows the loader when a page starts and hides it when the page finishes or
        // fails, so a failed load does not leave the spinner running.
        requireView().findViewById<WebView>(ViewIds.webViewUsageAP).webViewClient =     WebViewClientFactory.create(
            onPageStarted = { showLoader() },
            onPageFinished = {
                requireView().findViewById<WebView>(ViewIds.webViewUsageAP).setInitialScale(90)
                hideLoader()
            },
            onLinkAction = { webView, uri -> WebViewClientFactory.openUri(webView, uri) },
            onPageError = { _, _, _ -> hideLoader() }


        )
        // webViewHeaders is force-unwrapped, so loading throws if the headers have not been set
        // up.
        requireView().findViewById<WebView>(ViewIds.webViewUsageAP).loadUrl(introUrl, AppUtils.webViewHeaders!!)
    }

    override fun clearViews() {
    }

    /**
     * The endpoint is appended to a fixed base address; for example, "app/privacy" becomes that
     * base followed by /app/privacy, and the title is shown by WebViewActivity.
     */
    fun openWebPage(urlEndPoint: String, title: String) {
        val context: Context = activity as BaseActivity
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("WEBVIEW_TITLE", title)
        intent.putExtra("WEBVIEW_URL", "https://contributor.example/$urlEndPoint")
        context.startActivity(intent, null)
    }

    override fun getScreenName() = "USAGE_COLLECTION_SIGN_UP"

    override fun getLayoutId() = com.melleto.contributor.production.R.layout.fragment_usage_step
}
