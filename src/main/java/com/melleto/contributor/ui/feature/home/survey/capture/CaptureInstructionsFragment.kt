package com.melleto.contributor.ui.feature.home.survey.capture

import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.ext.applyWebSettings
import com.melleto.contributor.ext.openInBrowser
import com.melleto.contributor.ext.whenTrue
import com.melleto.contributor.ext.setLoadTimeout
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.WebViewClientFactory
import logging.Logger

abstract class CaptureInstructionsFragment : Fragment(R.layout.fragment_capture_instructions) {
    // Called with the first path segment of app://job-engine links opened in the web view
    protected abstract fun onLinkAction(linkAction: String)

    protected abstract fun getEventObserver(): Observer<in ScreenEvent>

    /**
     * Web view callbacks can arrive after the fragment has left its host; each callback checks
     * this first so requireParentFragment is not called then, when it would throw.
     */
    private fun isFragmentReady(): Boolean {
        return isAdded && !isDetached
    }

    private var webViewUrl: String? = null
    /**
     * Scoped to the parent fragment, so the parent and its other children share the same event
     * stream as this page.
     */
    private val viewModel: ScreenEventViewModel by viewModels(ownerProducer = { requireParentFragment() })
    protected var webView: WebView? = null

    protected val eventViewModel get() = viewModel

    override fun onDestroy() {
        super.onDestroy()
        setCallbacksEnabled(false)
    }

    override fun onDestroyView() {
        // Destroyed before super.onDestroyView and then nulled, so later calls through webView?.
        // do nothing.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById<WebView>(R.id.webViewCaptureInstructions)
        initWebView()
        // Observed with the view's lifecycle owner, so delivery stops when the view is destroyed
        // rather than when the fragment is.
        viewModel.screenEvents().observe(viewLifecycleOwner, getEventObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a URL argument nothing loads; with one, the !! throws if AppUtils.webViewHeaders
        // is still null.
        viewModel.sendEvent(ScreenEvent("INSTRUCTIONS_OPENED"))
        webViewUrl?.let { webViewUrl ->
            webView?.loadUrl(webViewUrl, AppUtils.webViewHeaders!!)
        }
    }

    private fun readArguments() {
        webViewUrl = arguments?.getString("WEBVIEW_URL")
    }

    private fun initWebView() {
        setupWebView()
    }

    private fun setupWebView() {
        webView?.run {
            applyWebSettings(this)
            webViewClient = WebViewClientFactory.create(
                onPageStarted = { isFragmentReady().whenTrue { (requireParentFragment() as? BaseFragment)?.showLoader() } },
                onPageFinished = {
                    isFragmentReady().whenTrue {
                        this.setLoadTimeout(60)
                        (requireParentFragment() as? BaseFragment)?.hideLoader()
                    } },
                onLinkAction = {webView, uri -> isFragmentReady().whenTrue {
                    if (uri.scheme == "app" && uri.host == "job-engine") {
                        uri.pathSegments?.getOrNull(0)?.let {
                            if (it.isNotEmpty()) {
                                onLinkAction(it)
                            }
                        }
                    } else {
                        // Any other scheme or host, such as an https link, is handed to openUri
                        // instead of the subclass.
                        WebViewClientFactory.openUri(webView, uri)
                    }
                } },
                onPageError = { view, request, error ->
                            Logger.d("Received error $error on $view for $request")
                    isFragmentReady().whenTrue {  (requireParentFragment() as? BaseFragment)?.hideLoader() } }
            )
            // Required for the page's new-window requests to reach onCreateWindow below.
            settings.setSupportMultipleWindows(true)
            this.webChromeClient = object : WebChromeClient() {
                override fun onCreateWindow(
                    view: WebView,
                    dialog: Boolean,
                    userGesture: Boolean,
                    resultMsg: Message
                ): Boolean {
                    // The URL comes from what the user hit, and it opens in the browser through
                    // the host context; returning false means no new web view window is created.
                    val hitTestResult = view.hitTestResult
                    val data = hitTestResult.extra
                    val context = view.context
                    data?.let { url ->
                        (activity as? BaseActivity)?.getHostContext()?.openInBrowser(url)
                    }
                    return false
                }
            }
        }

        setCallbacksEnabled(true)
    }

    protected fun setCallbacksEnabled(isEnabled: Boolean) {
        // Intentionally empty
    }
}
