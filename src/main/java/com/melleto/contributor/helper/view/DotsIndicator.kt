package com.melleto.contributor.helper.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * A row of page dots (its child views, from the layout): the selected dot in one colour, the
 * others in another.
 */
class DotsIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var selectedColor = 0
    private var unselectedColor = 0

    fun setColor(selectedColor: Int, unselectedColor: Int) {
        this.selectedColor = selectedColor
        this.unselectedColor = unselectedColor
        paintDots()
    }

    /** Marks the dot at [position] as the current one. */
    fun setDotSelection(position: Int) {
        children.forEachIndexed { index, dot -> dot.isSelected = index == position }
        paintDots()
    }

    private fun paintDots() = children.forEach { dot: View ->
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (dot.isSelected) selectedColor else unselectedColor)
        }
    }
}
