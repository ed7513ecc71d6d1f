package com.melleto.contributor.ext

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.melleto.contributor.production.R
import java.io.File

// Helpers used only by the job screens (offer, survey, web survey, completion, exit).

/** Brings an existing home screen to the front instead of stacking a second one. */
fun Intent.homeIntentConfig(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

/** Starts [T] from the hosting activity, so the activity's onActivityResult gets [requestCode]. */
inline fun <reified T : Activity> Fragment.launchActivityForResult(
    requestCode: Int = 103,
    configure: Intent.() -> Unit
) {
    val intent = Intent(requireContext(), T::class.java).apply(configure)
    requireActivity().startActivityForResult(intent, requestCode)
}

/** The fragment added under [tag], or the last one whose class has that simple name (pages are tagged by position). */
fun FragmentActivity.findFragment(tag: String): Fragment? =
    supportFragmentManager.fragments.lastOrNull { it.tag == tag || it.javaClass.simpleName == tag }

fun Activity.showErrorDialog(@StringRes message: Int, onDismiss: () -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ -> onDismiss() }
        .show()

/** A dialog with a title, a message and two buttons tinted [color]; null [onNegative] just closes it. */
fun Context.showTwoButtonDialog(
    @StringRes title: Int,
    message: String,
    @StringRes positive: Int,
    @StringRes negative: Int,
    color: Int,
    onPositive: () -> Unit,
    onNegative: (() -> Unit)?
): AlertDialog = AlertDialog.Builder(this)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(positive) { _, _ -> onPositive() }
    .setNegativeButton(negative) { _, _ -> onNegative?.invoke() }
    .show()
    .apply { tintButtons(color) }

/** The exit dialog of a running job: finish later, quit the job, or close the dialog. */
fun Context.showExitConfirmDialog(
    @StringRes title: Int,
    @StringRes later: Int,
    @StringRes quit: Int,
    @StringRes close: Int,
    color: Int,
    onLater: () -> Unit,
    onQuit: () -> Unit,
    onClose: () -> Unit
): AlertDialog = AlertDialog.Builder(this)
    .setTitle(title)
    .setPositiveButton(later) { _, _ -> onLater() }
    .setNegativeButton(quit) { _, _ -> onQuit() }
    .setNeutralButton(close) { _, _ -> onClose() }
    .show()
    .apply { tintButtons(color) }

private fun AlertDialog.tintButtons(color: Int) {
    listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
        .forEach { getButton(it)?.setTextColor(color) }
}

/** The toolbar title of a completion event, or null for an unknown event. */
fun Fragment.localizeEventType(eventType: String): String? = when (eventType) {
    "completed" -> getString(R.string.label_job_completion_type_complete)
    "review" -> getString(R.string.label_job_completion_type_review)
    "disqualified" -> getString(R.string.label_job_completion_type_disqualified)
    "fullquota" -> getString(R.string.label_job_completion_type_full)
    "user-terminated" -> getString(R.string.label_job_completion_user_terminated_title)
    "terminate" -> getString(R.string.label_job_completion_type_terminate)
    else -> null
}

/** Makes [imageView] a square of [sizeDp] dp. */
fun Fragment.setImageSize(imageView: ImageView, sizeDp: Int) {
    val px = (sizeDp * resources.displayMetrics.density).toInt()
    imageView.layoutParams = imageView.layoutParams.apply {
        width = px
        height = px
    }
}

val View.parentView: ViewGroup?
    get() = parent as? ViewGroup

/** Adds [script] to the page as a script element, then calls [onInjected]. */
fun WebView.injectScript(script: ByteArray, onInjected: () -> Unit) {
    val encoded = Base64.encodeToString(script, Base64.NO_WRAP)
    evaluateJavascript(
        "(function(){var s=document.createElement('script');s.type='text/javascript';" +
            "s.innerHTML=window.atob('$encoded');document.head.appendChild(s);})()"
    ) { onInjected() }
}

/** This JSON text as [T]; throws when it does not parse. */
inline fun <reified T> String.parseJson(): T = fromJson(this, T::class.java)

fun View.toggleVisibility(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun Context.photoDirectory(): File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

/** Downloads the image at [imageUrl] into the public pictures folder. */
fun Context.saveImage(imageUrl: String) {
    val uri = Uri.parse(imageUrl)
    val request = DownloadManager.Request(uri)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.lastPathSegment ?: "image")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}

/** True when the camera may be used; otherwise asks for it (request code 1, the file chooser's). */
fun Activity.isImagePermissionGranted(): Boolean {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return true
    androidx.core.app.ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
    return false
}

/** Opens [url] in the browser when it is a web address. */
fun Activity.loadUrl(url: String) {
    if (android.webkit.URLUtil.isNetworkUrl(url)) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
