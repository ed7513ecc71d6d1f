package com.melleto.contributor.ext

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

/*
 * View helpers shared by the screens.
 */

/**
 * Shows [message] in a snackbar on this view, on the community colour [color] (a hex string) when
 * one is given. An action shows an OK button that runs it.
 */
fun View.showSnackbar(
    message: String? = null,
    duration: Int = Snackbar.LENGTH_LONG,
    color: String? = null,
    action: (() -> Unit)? = null,
    onDismissed: (() -> Unit)? = null
) {
    val snackbar = Snackbar.make(this, message.orEmpty(), duration)
    color?.let { snackbar.view.setBackgroundColor(Color.parseColor(it)) }
    action?.let { onAction ->
        snackbar.setActionTextColor(Color.WHITE)
        snackbar.setAction(android.R.string.ok) { onAction() }
    }
    onDismissed?.let { onEnd ->
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) = onEnd()
        })
    }
    snackbar.show()
}

@JvmName("dpToPxOf")
fun dpToPx(dp: Int, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

fun dpToPx(dp: Float, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

fun Int.dpToPx(context: Context): Int = dpToPx(this, context)

/** Enables or disables the view, dimming it while disabled. */
fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

/** The display size in pixels. */
fun Context.getScreenSize(): Point {
    val size = Point()
    @Suppress("DEPRECATION")
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
    return size
}

/** The display's "height" in pixels; any other [dimension] gives the width. */
fun Context.getScreenSize(dimension: String): Int =
    getScreenSize().let { if (dimension == "height") it.y else it.x }

/** The settings every app web view uses: JavaScript, DOM storage, pages fitted to the width. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.applyWebSettings() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true
}

@JvmName("applyWebSettingsOf")
fun applyWebSettings(webView: WebView) = webView.applyWebSettings()

/**
 * Makes each given part of the text clickable, in the link colour and underlined; the text must
 * already hold the parts.
 */
fun TextView.setClickableSpans(
    vararg clickableContent: Pair<String, View.OnClickListener>,
    linkColor: Int = currentTextColor
) {
    val spannable = SpannableString(text)
    clickableContent.forEach { (part, listener) ->
        val start = text.indexOf(part)
        if (start < 0) return@forEach
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = linkColor
            }
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

/** The dimension resource [dimenRes] in pixels. */
fun dimenToPx(dimenRes: Int, context: Context): Float = context.resources.getDimension(dimenRes)

fun TextView.addInputFilter(filter: android.text.InputFilter) {
    filters = filters + filter
}

fun spToPx(sp: Float, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

/** Tints the text view's compound drawables. */
fun TextView.setTextViewTint(color: Int) {
    compoundDrawableTintList = android.content.res.ColorStateList.valueOf(color)
}
