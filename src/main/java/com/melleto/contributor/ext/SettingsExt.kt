package com.melleto.contributor.ext

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ui.feature.settings.contact_support.ContactSupportActivity
import com.melleto.contributor.ui.feature.webview.WebViewActivity

/*
 * Ext functions of the settings area: support, chat, account dialogs and session.
 */

/** Opens the contact-support screen. */
fun openContactSupport(activity: Activity) {
    activity.startActivity(Intent(activity, ContactSupportActivity::class.java))
}

/** Opens one of the app's web pages ("app/terms" …) in the web view, titled [title]. */
fun Context.openRoute(routeName: String, title: String) {
    startActivity(Intent(this, WebViewActivity::class.java).apply {
        putExtra("WEBVIEW_TITLE", title)
        putExtra("WEBVIEW_URL", "https://app.example/$routeName")
    })
}

/**
 * The delete-account question: [title] and [description], the confirm button in
 * [buttonTextColor] and the cancel button in [buttonActionTextColor].
 */
fun Context.showDeleteAccountDialog(
    title: String,
    description: String,
    @StringRes confirmActionTitle: Int,
    @StringRes cancelActionTitle: Int,
    @ColorInt buttonTextColor: Int,
    @ColorInt buttonActionTextColor: Int,
    onConfirm: (() -> Unit)?,
    onCancel: (() -> Unit)?
): AlertDialog {
    val dialog = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(description)
        .setPositiveButton(confirmActionTitle) { _, _ -> onConfirm?.invoke() }
        .setNegativeButton(cancelActionTitle) { _, _ -> onCancel?.invoke() }
        .create()
    dialog.setOnShowListener {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonActionTextColor)
    }
    dialog.show()
    return dialog
}

/** Colours [part] of the text, when the text holds it. */
fun TextView.setColoredText(part: String, @ColorInt color: Int) {
    val start = text.indexOf(part)
    if (start < 0) return
    val spannable = SpannableString(text)
    spannable.setSpan(ForegroundColorSpan(color), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannable
}

/** Forgets the signed-in user kept on this device (the User row). */
fun BaseActivity.clearSession() {
    val database = AppComponent.provideDatabase(this)
    launchTask { database.getUserDao().removeUser() }
}
