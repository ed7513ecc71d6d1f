package com.melleto.contributor.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.request.UpdateStoryStatusRequest
import com.melleto.contributor.utils.OneShotService
import com.melleto.contributor.data.api.response.FeedProperties
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.domain.contract.UsagePermissionContract
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import com.quavatix.usagemonitor.android.UMSDK
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The home area's extensions: the feed, its notifications and the home shell.

/**
 * A snackbar in [color] with an [image] before its text, raised by [offsetY] pixels; a tap on
 * it runs [doOnClick] and dismisses it.
 */
fun View.buildSnackbar(
    text: String,
    duration: Int,
    color: String,
    offsetY: Int = 0,
    image: Int = 0,
    doOnClick: () -> Unit = {}
): Snackbar {
    val snackbar = Snackbar.make(this, text, duration)
    snackbar.view.translationY = -offsetY.toFloat()
    snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
        setTextColor(Color.parseColor(color))
        setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0)
    }
    snackbar.view.setOnClickListener {
        doOnClick()
        snackbar.dismiss()
    }
    return snackbar
}

/**
 * Runs [block]; when it throws, the failure is logged and [onFailure] runs instead.
 */
fun launchSafely(block: () -> Unit, onFailure: () -> Unit) {
    try {
        block()
    } catch (exception: Exception) {
        Logger.error(exception)
        onFailure()
    }
}

/**
 * Runs [block], logging what it throws.
 */
fun safeCall(block: () -> Unit) {
    try {
        block()
    } catch (exception: Exception) {
        Logger.error(exception)
    }
}

fun Context.openCustomTab(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * The step's place among the usage permissions the setup asks for, if it is one of them.
 */
fun parseStepIndex(step: String): Int? =
    UsagePermissionContract.requiredPermissions().indexOf(step).takeIf { it >= 0 }

/**
 * Opens the link in the app's web view under [title].
 */
fun openInternalLink(activity: Activity, url: String, title: String) {
    activity.startActivity(
        Intent().setClassName(activity, "com.melleto.contributor.ui.feature.webview.WebViewActivity")
            .putExtra("WEBVIEW_URL", url)
            .putExtra("WEBVIEW_TITLE", title)
    )
}

/**
 * The usage SDK's status of the permission behind a setup step.
 */
fun permissionStatusOf(step: String): UMSDK.PermissionStatus = when {
    step.startsWith("vpn-certificate") -> UMSDK.getCertificatePermissionStatus()
    step.startsWith("vpn") -> UMSDK.getVPNPermissionStatus()
    else -> UMSDK.getAccessibilityPermissionStatus()
}

/**
 * Sends the story status in the background, through OneShotService.
 */
fun Context.updateStoryStatus(request: UpdateStoryStatusRequest) {
    OneShotService.enqueue(this, Intent().apply {
        putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "EXTRA_ARGUMENTS_UPDATE_STORY_STATUS_ACTION")
        putExtra("EXTRA_ARGUMENTS_DATA", request)
    })
}

/**
 * Fixes up the profile items of these app versions in the background, through OneShotService.
 */
fun fixProfileItems(context: Context, versions: ArrayList<String>) {
    OneShotService.enqueue(context, Intent().apply {
        putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "EXTRA_ARGUMENTS_FIX_UP_PROFILE_ITEMS")
        putStringArrayListExtra("EXTRA_ARGUMENTS_DATA", versions)
    })
}

fun String.toTitleCase(): String =
    split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

fun TextView.tintText(color: String) {
    setTextColor(Color.parseColor(color))
}

fun String.toObject(type: Class<*>): Any? = try {
    fromJson(this, type)
} catch (exception: Exception) {
    Logger.error(exception)
    null
}

fun Context.sendLocalBroadCast(action: String, extras: Bundle) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action).putExtras(extras))
}

/**
 * Shows the drawable above the text.
 */
fun TextView.setDrawableRes(drawableRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0)
}

fun clearCaches(context: Context) {
    context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
}

fun currentDate(): String = SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(Date())

fun openAppStore(context: Context) {
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun sanitize(text: String?): String = text?.trim().orEmpty()

/**
 * Once the app has been in use for [days] days, asks once to rate it in the store.
 */
fun setupApplicationPopup(activity: Activity, days: Long) {
    val preferences = AppPreferences.getSharedPreferences()
    val firstUse = preferences.getLong("application_popup_first_use", 0L)
    if (firstUse == 0L) {
        AppPreferences.putValue(preferences, "application_popup_first_use", System.currentTimeMillis())
        return
    }
    if (!preferences.getBoolean("application_popup_shown", false) &&
        System.currentTimeMillis() - firstUse >= days * 24 * 60 * 60 * 1000
    ) {
        AppPreferences.putValue(preferences, "application_popup_shown", true)
        AlertDialog.Builder(activity)
            .setMessage(R.string.label_application_popup_message)
            .setPositiveButton(R.string.action_app_update) { _, _ -> openAppStore(activity) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/**
 * Leaves [bottomPadding] pixels free under the page's content.
 */
fun WebView.adjustContent(bottomPadding: Int) {
    evaluateJavascript("document.body.style.paddingBottom='${bottomPadding}px'", null)
}

/**
 * The feed items that carry feed properties: offers and stories.
 */
fun List<Comparable<*>>.filterPropertyItems(): List<FeedProperties> = filterIsInstance<FeedProperties>()

fun List<Comparable<*>>.filterOffers(): List<OfferResponse> = filterIsInstance<OfferResponse>()

fun List<Comparable<*>>.filterProperties(): List<JsonObject> = filterPropertyItems().mapNotNull { it.properties }
