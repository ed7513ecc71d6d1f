/*
 * Stateless setters for survey toolbar parts; a hidden title or icon uses GONE, so it takes no
 * layout space.
 */
package com.melleto.contributor.utils

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** Sets up the parts of the survey screens' toolbar. */
object ToolbarHelper {
    fun setTitle(titleView: TextView, visible: Boolean, title: String) {
        titleView.text = title
        titleView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleStyle(titleView: TextView) {
        // Keeps the current typeface family and makes it bold.
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
    }

    fun setIconVisible(icon: ImageView, visible: Boolean) {
        icon.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setActionStyle(actionView: TextView) {
        // Only the display is upper-cased; the stored text is unchanged.
        actionView.isAllCaps = true
    }
}
