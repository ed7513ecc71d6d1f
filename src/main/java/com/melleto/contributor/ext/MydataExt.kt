package com.melleto.contributor.ext

import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import java.util.Locale

/*
 * Helpers of the my-data screens.
 */

/** The app's own name where a text names the brand (the receiver is the brand's placeholder). */
fun String.withAppName(): String = AppPreferences.appContext.getString(R.string.app_name).ifEmpty { this }

/** The backend's message for a failed call, else the exception's own. */
fun Exception.errorText(): String =
    ((this as? RemoteDataSourceException)?.error as? APIErrorBase)?.let { it.error.message ?: it.detail }
        ?: message.orEmpty()

/** Turns each given phrase of the text into a link of [color] that runs its listener. */
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>, color: Int) {
    val spannable = SpannableString(text)
    for ((phrase, listener) in links) {
        val start = text.indexOf(phrase)
        if (start < 0) continue
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = true
            }
        }, start, start + phrase.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannable, TextView.BufferType.SPANNABLE)
}

/** Grows the view to [targetHeight] px over [duration] ms, then runs [onEnd]. */
fun View.expand(duration: Long, targetHeight: Int, onEnd: () -> Unit = {}) =
    animateHeight(duration, targetHeight, onEnd)

/** Shrinks the view to [targetHeight] px over [duration] ms. */
fun View.collapse(duration: Long, targetHeight: Int) = animateHeight(duration, targetHeight) {}

private fun View.animateHeight(duration: Long, targetHeight: Int, onEnd: () -> Unit) {
    ValueAnimator.ofInt(height, targetHeight).apply {
        this.duration = duration
        addUpdateListener {
            layoutParams = layoutParams.apply { height = it.animatedValue as Int }
            requestLayout()
            if (it.animatedFraction == 1f) onEnd()
        }
    }.start()
}

private val partnerNames = mapOf(
    "dynata" to "Dynata", "kantar" to "Kantar", "pollfish" to "Pollfish", "precision" to "Precision Sample"
)

/** The partners' sites (placeholders). */
private val partnerSites = partnerNames.keys.associateWith { "https://$it.example" }

/** The survey partner's name as shown to the user; null for an unknown partner. */
fun String.toDisplayName(): String? = partnerNames[this]

/** The partner's key in screen names, e.g. "DYNATA". */
fun String.partnerScreenKey(): String = uppercase(Locale.ROOT)

fun String.toPrivacyPolicyUrl(): String? = partnerSites[this]?.let { "$it/privacy-policy" }

fun String.toTermsAndConditionsUrl(): String? = partnerSites[this]?.let { "$it/terms" }

