/*
 * Shows one statistic, with a count or an image and a description, on a layered circular
 * background tinted from a hex color string. The constructor inflates the layout into this view,
 * sets the background of the framed value container and hides the view. The view then stays
 * invisible until setStats plays the circular reveal. setPrimaryColor rebuilds the same background
 * and recolors the count text from a new color string. Child views are looked up through
 * findCachedView, which keeps each view it finds in viewCache for later calls.
 */
package com.melleto.contributor.helper.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.melleto.contributor.ViewIds
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.production.R

import top.defaults.drawabletoolbox.DrawableBuilder
import top.defaults.drawabletoolbox.LayerDrawableBuilder

class ProfileStatsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val defaultExpandTranslation = -32
    private val defaultCollapseTranslation = 0

    private val defaultExpandScale = 1f
    private val defaultCollapseScale = 0.5f

    private val defaultDuration = 750L

    private val defaultExpandAlpha = 1f
    private val defaultCollapseAlpha = 0f

    private var expandTranslation = defaultExpandTranslation
    private var collapseTranslation = defaultCollapseTranslation

    private var expandScale = defaultExpandScale
    private var collapseScale = defaultCollapseScale

    private var animationDuration = defaultDuration

    private var expandAlpha = defaultExpandAlpha
    private var collapseAlpha = defaultCollapseAlpha

    /**
     * Maps view ids to views found by findCachedView; only non-null lookups are stored.
     */
    private var viewCache = mutableMapOf<Int, View?>()

    private var primaryColor: String = "#5D38FA"

    init {
        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById can reach them right away.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_stats, this, true)

        val backgroundDrawable = buildBackground(context, primaryColor)
        findCachedView<FrameLayout>(ViewIds.flAttributeValue)!!.background = backgroundDrawable

        // Hidden here, so the view first shows up when playRevealAnimation makes it visible.
        visibility = View.INVISIBLE
    }

    /**
     * Stacks oval drawables in add order, with the first at the bottom: the 60dp white circle,
     * five transparent ovals with hairline strokes, then an oval filled with the primary color at
     * alpha 48. Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
     * a malformed primaryColor fails here.
     */
    fun buildBackground(context: Context, primaryColor: String): LayerDrawable {
        val alphaPrimaryColor = ColorUtils.setAlphaComponent(Color.parseColor(primaryColor), 48)

        val outerColor20FilledRectangle = DrawableBuilder()
            .oval().solidColor(alphaPrimaryColor).build()
        val whiteCircle = DrawableBuilder()
            .oval().size(dpToPx(60, context))
            .solidColor(Color.WHITE).build()
        val circle10stroke = DrawableBuilder()
            .oval().solidColor(Color.TRANSPARENT)
            .hairlineBordered().strokeColor(Color.parseColor("#0AEDEDED")).build()
        val circle20Stroke = DrawableBuilder()
            .oval().solidColor(Color.TRANSPARENT)
            .hairlineBordered().strokeColor(Color.parseColor("#10EDEDED")).build()
        val circle30Stroke = DrawableBuilder()
            .oval().solidColor(Color.TRANSPARENT)
            .hairlineBordered().strokeColor(Color.parseColor("#20EDEDED")).build()
        val circle40Stroke = DrawableBuilder()
            .oval().solidColor(Color.TRANSPARENT)
            .hairlineBordered().strokeColor(Color.parseColor("#30EDEDED")).build()
        val circle60Stroke = DrawableBuilder()
            .oval().solidColor(Color.TRANSPARENT)
            .hairlineBordered().strokeColor(Color.parseColor("#50EDEDED")).build()

        return LayerDrawableBuilder()
            .add(whiteCircle)
            .add(circle10stroke)
            .inset(dpToPx(1, context))
            .add(circle20Stroke)
            .inset(dpToPx(1, context))
            .add(circle30Stroke)
            .inset(dpToPx(1, context))
            .add(circle40Stroke)
            .inset(dpToPx(1, context))
            .add(circle60Stroke)
            .inset(dpToPx(1, context))
            .add(outerColor20FilledRectangle)
            .inset(dpToPx(4, context))
            .build()
    }

    /**
     * Reveals from the centre, with a radius growing from 0 to half the larger side; for a 300 by
     * 200 view the end radius is 150. Visibility is set after the animator is created but before
     * it starts, so the first frame is already clipped.
     */
    fun playRevealAnimation() {
        val animator = ViewAnimationUtils.createCircularReveal(
            this, measuredWidth / 2, measuredHeight / 2,
            0f, (Math.max(width, height) / 2).toFloat()
        )
        visibility = View.VISIBLE
        animator.start()
    }

    /**
     * A count above zero is shown as text and the image is hidden. Zero or a negative count hides
     * the text and shows the image instead, so updateCount(0) shows no "0".
     */
    fun updateCount(count: Int) {
        if (count > 0) {
            findCachedView<TextView>(ViewIds.tvAttributeValue)!!.apply {
                text = "$count"
                visibility = View.VISIBLE
            }
            findCachedView<ImageView>(ViewIds.ivAttributeValue)!!.apply {
                visibility = View.GONE
            }
        } else {
            findCachedView<TextView>(ViewIds.tvAttributeValue)!!.apply {
                visibility = View.GONE
            }
            findCachedView<ImageView>(ViewIds.ivAttributeValue)!!.apply {
                visibility = View.VISIBLE
            }
        }
    }

    fun setExpandCollapseAnimationAttributes(
        expandCollapseAnimationDuration: Long = defaultDuration,
        expandScaleFactor: Float = defaultExpandScale,
        collapseScaleFactor: Float = defaultCollapseScale,
        expandTranslationDP: Int = defaultExpandTranslation,
        collapseTranslationDP: Int = defaultCollapseTranslation,
        expandAlphaValue: Float = defaultExpandAlpha,
        collapseAlphaValue: Float = defaultCollapseAlpha
    ) {
        animationDuration = expandCollapseAnimationDuration

        expandScale = expandScaleFactor
        collapseScale = collapseScaleFactor

        expandTranslation = expandTranslationDP
        collapseTranslation = collapseTranslationDP

        expandAlpha = expandAlphaValue
        collapseAlpha = collapseAlphaValue
    }

    /**
     * Stores the color, then applies it to the count text and to a newly built background for the
     * value container.
     */
    fun setPrimaryColor(primaryColor: String) {
        this.primaryColor = primaryColor
        findCachedView<TextView>(ViewIds.tvAttributeValue)!!
            .setTextColor(Color.parseColor(primaryColor))
        findCachedView<FrameLayout>(ViewIds.flAttributeValue)!!
            .background = buildBackground(context, primaryColor)
    }

    /**
     * The count and description are set before the reveal starts, so the view appears with its
     * final content.
     */
    fun setStats(count: Int, description: String) {
        updateCount(count)
        findCachedView<TextView>(ViewIds.tvAttributeDesc)!!.text = description
        playRevealAnimation()
    }

    /**
     * A cache hit is cast with as?, so asking for a type that does not match the cached view gives
     * null rather than throwing. A miss falls back to findViewById and caches only non-null
     * results, so an id that is not found is searched again on every call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var cachedView = viewCache[id]

        return if (cachedView != null) {
            cachedView as? T
        } else {
            cachedView = findViewById<T>(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
            cachedView
        }
    }
}
