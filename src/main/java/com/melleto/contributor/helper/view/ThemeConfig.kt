package com.melleto.contributor.helper.view

import com.melleto.contributor.production.R

/** The colours and sizes of the input fields (labels, dividers, errors, the password toggle). */
object ThemeConfig {
    fun errorColor() = "#FF3B30"

    /** A dimension resource. */
    fun errorTextSize() = R.dimen._12dp

    fun dividerColor() = "#E0E0E0"

    fun defaultDividerColor() = "#9C9C9C"

    fun defaultLabelColor() = "#9C9C9C"

    fun passwordToggleColor() = "#616161"
}
