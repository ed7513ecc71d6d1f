package com.melleto.contributor.helper

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * Watches one OTP character field: a typed character moves focus on to the field at its right, or,
 * on the last field, runs [onSubmit]. The field's focus changes run [onFocusGained] and
 * [onFocusLost].
 */
class OtpTextWatcher(
    private val nextInput: EditText,
    private val onSubmit: (() -> Unit)? = null,
    onFocusGained: () -> Unit,
    onFocusLost: () -> Unit
) : TextWatcher {

    init {
        nextInput.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocusGained() else onFocusLost() }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrEmpty()) return
        val next = nextInput.focusSearch(View.FOCUS_RIGHT) as? EditText
        if (next != null && next.parent == nextInput.parent) next.requestFocus() else onSubmit?.invoke()
    }
}
