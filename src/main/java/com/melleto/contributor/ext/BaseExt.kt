package com.melleto.contributor.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.snackbar.Snackbar

/**
 * The ext functions the base classes and ContributorApplication use. In this code base
 * ifElse runs the FIRST lambda when the condition is FALSE and the second when it is true;
 * runIf and whenTrue run when the condition is true.
 */
fun ifElse(condition: Boolean, onFalse: () -> Unit, onTrue: () -> Unit) = if (condition) onTrue() else onFalse()

@JvmName("ifElseReceiver")
fun Boolean.ifElse(onFalse: () -> Unit, onTrue: () -> Unit) = ifElse(this, onFalse, onTrue)

fun runIf(condition: Boolean, block: () -> Unit) {
    if (condition) block()
}

fun Boolean.whenTrue(block: () -> Unit) {
    if (this) block()
}

/** Hides the soft keyboard from the focused view, or from the window when nothing has focus. */
fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardReceiver")
fun Activity.hideKeyboard() = hideKeyboard(this)

/** Run by BaseActivity before its content view is set: no window settings are needed beyond the theme's. */
fun prepareActivity(activity: Activity) {}

/** The hook for in-app launches that wait for a result: the launches here need no flags or extras added. */
object IntentConfigurers : (Intent) -> Unit {
    fun configure(intent: Intent) {}

    override fun invoke(intent: Intent) = configure(intent)
}

/** A long snackbar, tinted with the community's primary colour when one is given. */
fun View.showThemedSnackbar(content: String, primary: String? = null) {
    val snackbar = Snackbar.make(this, content, Snackbar.LENGTH_LONG)
    primary?.let { snackbar.setBackgroundTint(Color.parseColor(it)) }
    snackbar.show()
}

/** The usage SDK key of an app id: the id with the platform suffix. */
fun String.toSdkKey(): String = "$this-android"
