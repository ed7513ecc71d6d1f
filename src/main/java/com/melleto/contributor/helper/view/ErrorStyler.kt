package com.melleto.contributor.helper.view

import android.view.View
import android.widget.TextView

/** Shows an input group's error line, and hides it again. */
object ErrorStyler {
    fun applyStyle(errorView: TextView) {
        errorView.visibility = View.VISIBLE
    }

    fun resetStyle(errorView: TextView) {
        errorView.visibility = View.GONE
    }
}
