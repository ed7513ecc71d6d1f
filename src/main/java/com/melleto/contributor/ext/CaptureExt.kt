package com.melleto.contributor.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewAnimationUtils
import android.webkit.WebView
import kotlin.math.hypot

/*
 * Helpers of the capture pages (OAuth, screen recording, media upload, app usage).
 */

/** Shows the view with a circular reveal from its centre (no animation before it is laid out). */
fun View.reveal() {
    visibility = View.VISIBLE
    if (!isAttachedToWindow || width == 0 || height == 0) return
    val radius = hypot(width.toDouble(), height.toDouble()).toFloat()
    ViewAnimationUtils.createCircularReveal(this, width / 2, height / 2, 0f, radius).start()
}

/**
 * Progress callbacks of an upload come every this many bytes: a hundredth of the file, at least
 * 8 KB, so the progress bar moves in steps of about one per cent.
 */
fun getChunkedPartUploadSize(fileSize: Long): Int = maxOf(fileSize / 100, 8 * 1024L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

/** Px to dp. */
fun Int.toDp(context: Context): Float = this / context.resources.displayMetrics.density

/** Calls the page's JavaScript function with [params] as its argument; [callback] runs when it returns. */
fun WebView.callJs(functionName: String, params: String, callback: (() -> Unit)? = null) =
    evaluateJavascript("javascript:$functionName($params)") { callback?.invoke() }

/** Stops a page load still running after [seconds]. */
fun WebView.setLoadTimeout(seconds: Int) {
    postDelayed({ if (progress < 100) stopLoading() }, seconds * 1000L)
}

/** Opens [url] in the app that shows web pages. */
fun Context.openInBrowser(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: android.content.ActivityNotFoundException) {
        logging.Logger.error(e)
    }
}
