package com.melleto.contributor.ext

import android.animation.ValueAnimator
import android.view.View
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import java.util.Locale

/*
 * Helpers of the my-data screens.
 */

/** The app's own name where a text names the brand (the receiver is the brand's placeholder). */
fun String.withAppName(): String = AppPreferences.appContext.getString(R.string.app_name).ifEmpty { this }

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

