/*
 * Hands links raised by the setup step's WebView client to WebViewClientFactory.openUri.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission

import android.net.Uri
import android.webkit.WebView

import com.melleto.contributor.utils.WebViewClientFactory

object WebUriHandler {
    fun openLink(webView: WebView, uri: Uri) {
        WebViewClientFactory.openUri(webView, uri)
    }
}
