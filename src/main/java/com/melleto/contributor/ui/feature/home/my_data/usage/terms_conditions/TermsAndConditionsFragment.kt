/*
 * Shows a terms-and-conditions page in a WebView and lets the user accept or decline it, with the
 * actions held disabled until the scroll view reports a scroll while visible. Setup is split
 * across onViewCreated and onActivityCreated: the accent colour is read from the host activity and
 * painted onto the accept button, the actions are disabled, the page starts loading and the
 * presenter is built. Accepting goes through the presenter, which calls back into onAcceptTerms to
 * activate the usage SDK, store the onboarding flag and leave the screen. Declining only navigates
 * back.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.terms_conditions

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.view.forEach
import androidx.core.widget.NestedScrollView

import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.applyWebSettings
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.isViewVisible
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.utils.WebViewClientFactory
import com.quavatix.usagemonitor.android.UMSDK

import kotlinx.android.synthetic.main.fragment_data_usage_tandc.*
import kotlinx.coroutines.runBlocking

import top.defaults.drawabletoolbox.DrawableBuilder

class TermsAndConditionsFragment : BaseFragment(), TermsContract.View {
    private var scrollView: NestedScrollView? = null
    private var actionContainer: LinearLayout? = null
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    lateinit var presenter: TermsContract.Presenter

    /**
     * Read once when the fragment is constructed, so a URL stored later is not seen by this
     * instance.
     */
    private val termsUrl: String? = AppPreferences.getSharedPreferences().getString("term_url", "")
    /**
     * Initial value only; onViewCreated replaces it with the community's primary colour before the
     * button is styled.
     */
    private var accentColor: String = "#5D38FA"

    /**
     * One instance serves both the accept button and the reject span.
     */
    private val clickListener by lazy {
        TermsClickListener(this)
    }

    private class TermsClickListener(private val fragment: TermsAndConditionsFragment) :
        DebouncedClickListener() {
        override fun onClick(v: View) {
            // Routes by view id; clicks from any other view do nothing.
            when (v.id) {
                R.id.btnAcceptRMTC -> {
                    // Relies on the presenter, which is only assigned in onActivityCreated; a
                    // click before that would hit the uninitialised lateinit.
                    fragment.presenter.acceptTerms()
                }
                R.id.tvRejectRMTC -> {
                    (fragment.activity as? UsageSetupActivity)?.onBackPressed()
                }
            }
        }
    }

    override fun getScreenName() = "USAGE_COLLECTION_TERMS_AND_CONDITIONS"

    override fun getLayoutId() = R.layout.fragment_data_usage_tandc

    override fun onViewReady() {
        setupListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrollView = view.findViewById(R.id.nsvTC)
        actionContainer = view.findViewById(R.id.llTCActionContainer)

        // Must run before styleButtons, because styleAcceptButton parses accentColor.
        loadAccentColor()
        llTCActionContainer.styleButtons()
        tvRejectRMTC.setClickableSpans(
            getString(R.string.usage_setup_terms_and_conditions_decline) to clickListener,
            linkColor = Color.RED)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindHeader()

        // Actions stay disabled until the scroll listener enables them
        actionContainer?.forEach { child ->
            child.setEnabledState(false)
        }

        loadWebView()
        presenter = TermsAndConditionsPresenterImpl(this, scopeContext, AppComponent.provideProfileRepository(activity as BaseActivity))
    }

    private fun setupListeners() {
        btnAcceptRMTC.setOnClickListener(clickListener)
        // Fires on every scroll change. Re-enabling has no further effect once the actions are on,
        // and nothing in this class disables them again.
        val listener = ViewTreeObserver.OnScrollChangedListener {
            if (scrollView?.isViewVisible() == true) {
                actionContainer?.forEach { child ->
                    child.setEnabledState(true)
                }
                actionContainer?.alpha = 1f
            }
        }
        scrollChangedListener = listener
        scrollView?.viewTreeObserver?.addOnScrollChangedListener(listener)
    }

    override fun onAcceptTerms() {
        // runBlocking holds the calling thread until activation finishes, so prepareForOnboarding
        // never runs before the SDK is activated.
        runBlocking {
            if (!UMSDK.isSDKActivated()) {
                UMSDK.activateSDK()
            }
        }
        UMSDK.prepareForOnboarding()
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "onboarding_completed_reality_mine", true)
        hideLoader()
        (activity as? BaseActivity)?.onBackPressed()
    }

    private fun loadWebView() {
        webViewUsageTC.apply {
            applyWebSettings()
            webViewClient = WebViewClientFactory.create(
                onPageStarted = {  showLoader() },
                onPageFinished = {
                    webViewUsageTC.setInitialScale(90)
                    hideLoader()
                },
                onLinkAction = LinkHandler.instance,
                onPageError = { _, _, _ -> hideLoader() }
            )
            // The headers are force-unwrapped, so a null AppUtils.webViewHeaders throws here.
            termsUrl?.let { loadUrl(it, AppUtils.webViewHeaders!!) }
        }
    }

    override fun onDataLoaded() {}

    /**
     * Implements the function type directly, so one shared instance can be passed as onLinkAction
     * instead of a new lambda on each load.
     */
    private class LinkHandler : (WebView, Uri) -> Unit {
        override fun invoke(webView: WebView, uri: Uri) = openLink(webView, uri)

        fun openLink(webView: WebView, uri: Uri) {
            WebViewClientFactory.openUri(webView, uri)
        }

        companion object {
            val instance = LinkHandler()
        }
    }

    private fun bindHeader() {
        ivUsagePermission.setImageResource(R.drawable.ic_terms_and_conditions)
        // Takes index 0 of each array, so an empty array would throw.
        tvUsagePermissionHeader.text =
            (activity as BaseActivity).getHostContext().resources.getStringArray(R.array.permission_description_default)[0]
        tvUsagePermissionTitle.text =
            (activity as BaseActivity).getHostContext().resources.getStringArray(R.array.array_permission_title)[0]
    }

    override fun onDestroyView() {
        scrollChangedListener?.let { listener ->
            activity?.window?.decorView?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(listener)
        }
        scrollChangedListener = null
        super.onDestroyView()
    }

    private fun ViewGroup.styleButtons() = forEach { child ->
        if (child is Button) child.styleAcceptButton()
    }

    private fun Button.styleAcceptButton() {
        // Only the accept button gets the accent background; any other button keeps its layout
        // styling.
        when (id) {
            R.id.btnAcceptRMTC -> this.apply {
                // Example: the accent "#5D38FA" gives a solid rectangle of that colour with 5 dp
                // corners, converted using the activity, and a ripple in the blended colour.
                // Color.parseColor throws if the community colour is not a valid colour string.
                val bg = DrawableBuilder().rectangle()
                    .cornerRadius(5.dpToPx(activity as BaseActivity))
                    .solidColor(Color.parseColor(accentColor))
                    .ripple()
                    .rippleColor(ColorUtils2.blend(Color.parseColor(accentColor), 0.2))
                    .build()
                background = bg
            }
            else -> return
        }
    }

    private fun loadAccentColor() {
        // Casts the host without a check, so this fragment must be attached to a BaseActivity when
        // onViewCreated runs.
        val onboardingCommunity = (activity as BaseActivity).getOnboardingCommunity()
        accentColor = onboardingCommunity.colorProperties.primary
    }
}
