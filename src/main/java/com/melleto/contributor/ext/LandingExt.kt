package com.melleto.contributor.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.appsflyer.AppsFlyerLib
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.data.entity.Community

/*
 * Extensions used only by the landing screens (intro, onboarding, landing, sign in, forgot
 * password, e-mail verification, notification choice).
 */

/** Removes every fragment the activity holds. */
fun FragmentActivity.resetFragments() {
    val transaction = supportFragmentManager.beginTransaction()
    supportFragmentManager.fragments.forEach { transaction.remove(it) }
    transaction.commitAllowingStateLoss()
}

/** Runs block on the main thread after delayMillis. */
fun Activity.runDelayed(delayMillis: Long = 1500L, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

/** Logs a click on the named element. */
fun Context.trackClick(name: String) {
    AnalyticsManager.get(this).trackEvent("CLICK", "ELEMENT_NAME", name)
}

/** Logs a screen view. */
fun Context.trackScreen(name: String) {
    AnalyticsManager.get(this).trackEvent("VIEW_SCREEN", "SCREEN_NAME", name)
}

/** Logs an attribution event (e.g. "af_login") with AppsFlyer. */
fun Context.logEvent(name: String) {
    AppsFlyerLib.getInstance().logEvent(this, name, null)
}

/** The view's own bounds: (0, 0, width, height). */
fun View.viewRect(): Rect = Rect(0, 0, width, height)

/** Runs online when the device has a connected network, else offline. */
fun Fragment.withNetwork(online: () -> Unit, offline: () -> Unit) =
    if (isNetworkAvailable(requireContext())) online() else offline()

fun Intent.getBooleanFlag(key: String): Boolean = getBooleanExtra(key, false)

/** Starts T with the extras set in block. */
inline fun <reified T : Activity> Activity.launchActivity(block: Intent.() -> Unit = {}) {
    startActivity(Intent(this, T::class.java).apply(block))
}

/** Starts T as the root of a fresh task, so no screen stays in front of it or below it. */
inline fun <reified T : Activity> Activity.removeFrontActivities(block: Intent.() -> Unit = {}) {
    startActivity(Intent(this, T::class.java).apply(block).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    })
}

/** Tints the image with the community's primary colour. */
fun Activity.applyImageColor(view: ImageView, community: Community) {
    view.setColorFilter(android.graphics.Color.parseColor(community.colorProperties.primary), PorterDuff.Mode.SRC_IN)
}

/**
 * Shows the community logo: a bundled resource when the logo URL names one
 * ("drawable://<name>"), else the file saved as "<slug>_LOGO.<ext>" in the IMG directory.
 */
fun Activity.loadCommunityLogo(view: ImageView, community: Community) {
    val logo = android.net.Uri.parse(community.imageProperties.logo)
    val resourceId = logo.lastPathSegment?.let { resources.getIdentifier(it, logo.host, packageName) }
        ?: logo.host?.let { resources.getIdentifier(it, logo.scheme, packageName) } ?: 0
    if (resourceId != 0) {
        view.setImageResource(resourceId)
    } else {
        val file = java.io.File(
            com.melleto.contributor.utils.AppUtils.getFileDirectory("IMG"),
            "${community.slug}_LOGO.${(logo.lastPathSegment ?: "").substringAfterLast('.')}"
        )
        if (file.exists()) view.setImageURI(android.net.Uri.fromFile(file))
    }
}
