/*
 * Shows a tooltip bubble from an inflated layout and places it around a target rectangle on
 * screen. setupDisplayInfo fills the title, subtitle, action text, title icon and dot indicator,
 * all tinted by one color. layoutTooltip sets the bubble's margins, gravity and arrow for one of
 * four position codes. Both methods reach child views through getCachedView, which stores
 * findViewById results in a map.
 */
package com.melleto.contributor.helper.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.view.get

import io.github.florent37.shapeofview.shapes.BubbleView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.data.entity.TooltipInformation
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.getScreenSize
import com.melleto.contributor.ext.setTextViewTint
import com.melleto.contributor.production.R

class ToolTipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Inflates the layout straight into this FrameLayout; being clickable makes it consume touches
     * instead of passing them to views beneath.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_tooltip, this, true)
        isClickable = true
    }

    /**
     * Uses viewRect's coordinates directly as screen offsets, then reapplies the params and a
     * corner radius; a position outside 0 to 3 changes only the radius.
     */
    fun layoutTooltip(position: Int, viewRect: Rect) {
        val params = (getCachedView(ViewIds.llTooltip) as BubbleView).layoutParams as FrameLayout.LayoutParams
        val borderRadiusDp = dpToPx(7, context).toFloat()

        // Places the bubble (and its arrow) relative to viewRect for the given position
        when (position) {
            // Leaves the arrow alone, insets each side by an eighth of the screen width through
            // dpToPx, and starts the bubble 12dp below the target's bottom.
            0 -> {
                val width = (context.getScreenSize("width") * 0.125).toInt()

                params.setMargins(
                    dpToPx(width, context),
                    viewRect.bottom + dpToPx(12, context),
                    dpToPx(width, context),
                    0
                )
            }

            2 -> {
                val width = context.getScreenSize("width")
                val arrowHeight = dpToPx(10, context).toFloat()

                (getCachedView(ViewIds.llTooltip) as BubbleView).apply {
                    // Puts the arrow at BubbleView position 1 and pads the first child's bottom by
                    // the arrow height to leave room for it.
                    setArrowHeight(arrowHeight)
                    setPosition(1)
                    val v = get(0)
                    v.setPadding(
                        v.paddingLeft,
                        v.paddingTop,
                        v.paddingRight,
                        v.paddingBottom + this.arrowHeight.toInt()
                    )

                    // The arrow offset is the target's horizontal center divided by dpToPx(width *
                    // (0.75 + ARROW_WIDHT)); on a 1080 screen ARROW_WIDHT is 20/1080, so that
                    // width is 830, and a target spanning 100 to 300 gives 200 / dpToPx(830).
                    val x = (viewRect.left + viewRect.right) / 2
                    val ARROW_WIDHT = 20 / (width * 1f)
                    val leftAbsolute = width * (0.75 + ARROW_WIDHT)
                    setPositionPer(x / dpToPx(leftAbsolute.toInt(), context).toFloat())
                    params.gravity = Gravity.BOTTOM

                    val leftMargin = dpToPx((width * ARROW_WIDHT).toInt(), context)
                    val rightMargin = dpToPx((width * (0.25 - ARROW_WIDHT)).toInt(), context)
                    val bottomMargin =
                        context.getScreenSize().y - viewRect.bottom + (viewRect.bottom - viewRect.top) - this.arrowHeight.toInt()
                    // The bottom margin reduces to getScreenSize().y minus viewRect.top minus the
                    // arrow height, plus 8dp; with 2000, top 1500 and arrow 30 that is 470 plus
                    // 8dp.
                    params.setMargins(
                        leftMargin,
                        0,
                        rightMargin,
                        bottomMargin + dpToPx(8, context)
                    )
                }
            }

            // Arrow at position 2, 60% along the bubble, with the first child padded on top by the
            // arrow height, and the bubble 12dp below the target.
            1 -> {
                val width = context.getScreenSize("width")
                val arrowHeight = dpToPx(10, context).toFloat()

                (getCachedView(ViewIds.llTooltip) as BubbleView).apply {
                    setArrowHeight(arrowHeight)
                    setPosition(2)
                    val v = get(0)
                    v.setPadding(
                        v.paddingLeft,
                        v.paddingTop + this.arrowHeight.toInt(),
                        v.paddingRight,
                        v.paddingBottom,
                    )
                    setPositionPer(0.6f)
                    val ARROW_WIDHT = 20 / (width * 1f)
                    params.setMargins(
                        dpToPx((width * ARROW_WIDHT).toInt(), context),
                        viewRect.bottom + dpToPx(12, context),
                        dpToPx((width * (0.25 - ARROW_WIDHT)).toInt(), context),
                        0
                    )
                }
            }

            // Matches case 2 but uses a fixed arrow offset of 0.68 and adds the arrow height to
            // the bottom margin, giving 530 plus 8dp for the numbers above.
            3 -> {
                val width = context.getScreenSize("width")
                (getCachedView(ViewIds.llTooltip) as BubbleView).setArrowHeight(dpToPx(10, context).toFloat())
                (getCachedView(ViewIds.llTooltip) as BubbleView).setPosition(1)
                val v = (getCachedView(ViewIds.llTooltip) as BubbleView).get(0)

                v.setPadding(
                    v.paddingLeft,
                    v.paddingTop,
                    v.paddingRight,
                    v.paddingBottom + (getCachedView(ViewIds.llTooltip) as BubbleView).arrowHeight.toInt()
                )
                (getCachedView(ViewIds.llTooltip) as BubbleView).setPositionPer(0.68f)
                val ARROW_WIDHT = 20 / (width * 1f)
                params.gravity = Gravity.BOTTOM

                val leftMargin = dpToPx((width * ARROW_WIDHT).toInt(), context)
                val rightMargin = dpToPx((width * (0.25 - ARROW_WIDHT)).toInt(), context)
                val bottomMargin =
                    context.getScreenSize().y - viewRect.bottom + (viewRect.bottom - viewRect.top) + (getCachedView(
                        ViewIds.llTooltip
                    ) as BubbleView).arrowHeight.toInt()
                params.setMargins(leftMargin, 0, rightMargin, bottomMargin + dpToPx(8, context))
            }
        }
        (getCachedView(ViewIds.llTooltip) as BubbleView).layoutParams =
            params

        (getCachedView(ViewIds.llTooltip) as BubbleView).setBorderRadiusDp(borderRadiusDp)
        requestLayout()
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unparseable string, before any view
     * changes.
     */
    fun setupDisplayInfo(displayInfo: TooltipInformation) {
        (getCachedView(ViewIds.llTooltip) as BubbleView).requestLayout()
        val color = Color.parseColor(displayInfo.primaryColor)
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first.
        displayInfo.titleImage.setBounds(
            0,
            0,
            displayInfo.titleImage.intrinsicWidth,
            displayInfo.titleImage.intrinsicHeight
        )
        (getCachedView(ViewIds.tvTooltipTitle) as TextView).setCompoundDrawables(
            displayInfo.titleImage,
            null, null, null
        )
        (getCachedView(ViewIds.tvTooltipTitle) as TextView).text = displayInfo.title
        (getCachedView(ViewIds.tvTooltipSubTitle) as TextView).text = displayInfo.subTitle
        (getCachedView(ViewIds.tvTooltipAction) as TextView).text = displayInfo.action

        (getCachedView(ViewIds.dots_indicator) as DotsIndicator).setColor(
            color,
            ColorUtils.setAlphaComponent(color, 128)
        )
        // Disables every dot before selecting displayInfo.position; setColor gets the color and
        // the same color at alpha 128 of 255.
        run {
            val count = (getCachedView(ViewIds.dots_indicator) as DotsIndicator).childCount
            for (i in 0 until count) {
                (getCachedView(ViewIds.dots_indicator) as DotsIndicator).getChildAt(i).isEnabled =
                    false
            }

        }
        for (i in 0..displayInfo.position) {
            (getCachedView(ViewIds.dots_indicator) as DotsIndicator).setDotSelection(displayInfo.position)
        }

        (getCachedView(ViewIds.tvTooltipAction) as TextView).setTextColor(color)
        (getCachedView(ViewIds.tvTooltipAction) as TextView).setTextViewTint(color)

    }

    // Caches view lookups by id
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * A miss falls back to findViewById and stores only non-null results, so an absent id is
     * searched again on each call. viewCache is initialized after the init block, so this must not
     * run from init.
     */
    fun getCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }


}
