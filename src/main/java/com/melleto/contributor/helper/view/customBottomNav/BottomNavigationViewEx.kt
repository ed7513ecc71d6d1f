package com.melleto.contributor.helper.view.customBottomNav

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The home screen's bottom navigation: a BottomNavigationView whose labels take a size and a
 * typeface, and whose items can be selected by position.
 */
class BottomNavigationViewEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    fun setTextSize(sp: Float) {
        labels(this).forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp) }
    }

    fun setTypeface(typeface: Typeface?) {
        labels(this).forEach { it.typeface = typeface }
    }

    /**
     * Selects the item at [index], which runs the item selected listener.
     */
    fun setCurrentItem(index: Int) {
        selectedItemId = menu.getItem(index).itemId
    }

    private fun labels(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { labels(view.getChildAt(it)) }
        else -> emptyList()
    }
}
