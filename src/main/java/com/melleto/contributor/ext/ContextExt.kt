/*
 * Gives screens shared helpers: analytics events through AnalyticsManager, status bar colouring,
 * confirm and alert dialogs, invite sharing and the support chat. Both dialog builders create an
 * AlertDialog, colour its buttons once it is shown, show it and return it, so callers can dismiss
 * it later. The resource-title overload and the context-first function both end in the
 * string-title confirm builder.
 */
package com.melleto.contributor.ext

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.freshchat.consumer.sdk.Freshchat
import com.melleto.contributor.analytics_manager.AnalyticsManager

/*
 * Context and activity helpers shared by the screens.
 */

fun Context.trackEvent(event: String, params: Map<String, Any?> = emptyMap()) =
    AnalyticsManager.get(this).trackEvent(event, params)

/** Colours the status bar with the hex [color]. */
fun setStatusBarColor(activity: Activity, color: String) {
    // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names; any other string throws
    // IllegalArgumentException.
    activity.window.statusBarColor = Color.parseColor(color)
}

/**
 * A confirm / cancel dialog with its buttons in [buttonTextColor]; [onConfirm] and [onCancel] run
 * on the buttons. The dialog is shown.
 */
fun Context.showConfirmDialog(
    title: String? = null,
    message: String,
    @StringRes confirmActionTitle: Int,
    @StringRes cancelActionTitle: Int,
    @ColorInt buttonTextColor: Int,
    onConfirm: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
): AlertDialog {
    // Each button runs its callback only when one is given, and the dialog closes on either button
    // either way.
    val dialog = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(confirmActionTitle) { _, _ -> onConfirm?.invoke() }
        .setNegativeButton(cancelActionTitle) { _, _ -> onCancel?.invoke() }
        .create()
    // Colouring waits for the show listener because the dialog builds its buttons when it is
    // shown, not at create().
    dialog.setOnShowListener {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor)
    }
    // Shown before it is returned, so the caller always gets a visible dialog.
    dialog.show()
    return dialog
}

/**
 * Resolves the title resource to its string and forwards; Java callers see this overload as
 * showConfirmDialogRes.
 */
@JvmName("showConfirmDialogRes")
fun Context.showConfirmDialog(
    @StringRes title: Int, message: String, @StringRes confirmActionTitle: Int, @StringRes cancelActionTitle: Int,
    @ColorInt buttonTextColor: Int, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?
) = showConfirmDialog(getString(title), message, confirmActionTitle, cancelActionTitle, buttonTextColor, onConfirm, onCancel)

/**
 * Forwards to the Int-title extension, which resolves the title resource there.
 */
fun showConfirmDialog(
    context: Context, @StringRes title: Int, message: String, @StringRes confirmActionTitle: Int,
    @StringRes cancelActionTitle: Int, @ColorInt buttonTextColor: Int, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?
) = context.showConfirmDialog(title, message, confirmActionTitle, cancelActionTitle, buttonTextColor, onConfirm, onCancel)

/**
 * An alert with one action button ([buttonTitle], running [listener]) and, when [cancelTitle] is
 * given, a cancel button; buttons in [drawableColor]. The dialog is shown.
 */
fun Context.showAlertDialog(
    @StringRes title: Int? = null,
    message: String,
    @StringRes buttonTitle: Int,
    @StringRes cancelTitle: Int? = null,
    @ColorInt drawableColor: Int,
    listener: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
): AlertDialog {
    val builder = AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(buttonTitle) { _, _ -> listener?.invoke() }
    // A null title leaves the title unset.
    title?.let { builder.setTitle(it) }
    // With cancelTitle null no negative button is set, so onCancel is never called.
    cancelTitle?.let { builder.setNegativeButton(it) { _, _ -> onCancel?.invoke() } }
    val dialog = builder.create()
    dialog.setOnShowListener {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(drawableColor)
        // The safe call lets this line pass if getButton returns null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(drawableColor)
    }
    dialog.show()
    return dialog
}

/** Opens the share sheet with the invite code and link. */
fun Context.shareInvite(inviteCode: String?, inviteUrl: String?) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        // Joins only the non-null parts with a newline: code "AB12" and a null URL give "AB12",
        // and both null give empty text.
        putExtra(Intent.EXTRA_TEXT, listOfNotNull(inviteCode, inviteUrl).joinToString("\n"))
    }
    // A null chooser title lets the system use its default heading.
    startActivity(Intent.createChooser(intent, null))
}

/**
 * Java callers see this as shareInviteOf; it forwards to the extension above.
 */
@JvmName("shareInviteOf")
fun shareInvite(context: Context, inviteCode: String?, inviteUrl: String?) = context.shareInvite(inviteCode, inviteUrl)

/** Opens the support chat. */
fun Context.openSupport() = Freshchat.showConversations(this)
