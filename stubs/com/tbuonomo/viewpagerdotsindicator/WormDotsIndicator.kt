// Stands in for WormDotsIndicator of the ViewPager dots-indicator library (not served here): a row
// of round dots, one per page of the bound ViewPager, the current page's dot in the indicator
// colour. Only the members the onboarding screen calls.
package com.tbuonomo.viewpagerdotsindicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class WormDotsIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var dotColor = Color.DKGRAY
    private var viewPager: ViewPager? = null

    fun setDotIndicatorColor(color: Int) {
        dotColor = color
        refreshDots()
    }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = refreshDots()
        })
        refreshDots()
    }

    private fun refreshDots() {
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        val size = (8 * resources.displayMetrics.density).toInt()
        while (childCount < count) addView(View(context), LayoutParams(size, size).apply { marginEnd = size })
        while (childCount > count) removeViewAt(childCount - 1)
        for (i in 0 until count) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == pager.currentItem) dotColor else Color.LTGRAY)
            }
        }
    }
}
