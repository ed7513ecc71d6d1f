package com.melleto.contributor.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Builds the app's web view clients from callbacks: page started, page finished, a link tapped
 * (the page does not load it by itself) and a load error.
 */
object WebViewClientFactory {

    fun create(
        onPageStarted: (() -> Unit)? = null,
        onPageFinished: (() -> Unit)? = null,
        onLinkAction: ((WebView, Uri) -> Unit)? = null,
        onPageError: ((WebView?, WebResourceRequest?, WebResourceError?) -> Unit)? = null
    ): WebViewClient {
        val started = onPageStarted
        val finished = onPageFinished
        val link = onLinkAction ?: ::openUri
        val error = onPageError
        return object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                started?.invoke()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                finished?.invoke()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                link(view, request.url)
                return true
            }

            @Suppress("DEPRECATION", "OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                link(view, Uri.parse(url))
                return true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, webError: WebResourceError?) {
                error?.invoke(view, request, webError)
            }
        }
    }

    /**
     * The usual handling of a tapped link: a web page loads in the same view with the app's
     * headers; any other scheme goes to the app that handles it, when there is one.
     */
    fun openUri(webView: WebView, uri: Uri) {
        if (uri.scheme == "http" || uri.scheme == "https") {
            webView.loadUrl(uri.toString(), AppUtils.webViewHeaders!!)
        } else {
            try {
                webView.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                logging.Logger.error(e)
            }
        }
    }
}
