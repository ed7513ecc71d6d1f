package com.melleto.contributor.ext

import android.view.View
import com.melleto.contributor.data.api.response.AppBrowserUsageStatusResponse
import com.melleto.contributor.utils.AppPreferences
import android.webkit.WebView

/*
 * Helpers of the usage collection screens.
 */

/** Drops the cached pages, so the page is loaded afresh. */
fun WebView.clearCache() = clearCache(true)

/** Forgets the pages loaded before and applies the app's web settings. */
fun resetWebView(webView: WebView) {
    webView.clearCache(true)
    webView.clearHistory()
    webView.applyWebSettings()
}

/** True when the view and its ancestors are visible. */
fun View.isViewVisible() = isShown

/** Keeps the setup pages' addresses from the status answer where the usage screens read them. */
fun AppBrowserUsageStatusResponse.savePageUrls() {
    val prefs = AppPreferences.getSharedPreferences()
    AppPreferences.putValue(prefs, "term_url", termsUrl)
    AppPreferences.putValue(prefs, "accessibility_url", accessibilityUrl)
    AppPreferences.putValue(prefs, "setup_complete_url", setupCompleteUrl)
}

