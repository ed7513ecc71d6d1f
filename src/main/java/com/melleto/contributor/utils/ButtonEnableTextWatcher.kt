package com.melleto.contributor.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Shared by a form's fields: after each edit, tells [listener] whether every field holds text,
 * which enables or disables the form's button.
 */
class ButtonEnableTextWatcher(
    private val editTexts: List<EditText?>,
    private val listener: EmailValidationListener
) : TextWatcher {

    /** The screens name the one callback in several ways; each implements the name it uses. */
    interface EmailValidationListener {
        fun onButtonEnabledChanged(buttonEnable: Boolean) {}
        fun onButtonStateChanged(enable: Boolean) {}
        fun setSignInButtonEnabled(buttonEnable: Boolean) {}
        fun setSendButtonEnabled(buttonEnable: Boolean) {}
        fun setResendButtonEnabled(buttonEnable: Boolean) {}
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val enable = editTexts.all { !it?.text.isNullOrBlank() }
        with(listener) {
            onButtonEnabledChanged(enable)
            onButtonStateChanged(enable)
            setSignInButtonEnabled(enable)
            setSendButtonEnabled(enable)
            setResendButtonEnabled(enable)
        }
    }
}
