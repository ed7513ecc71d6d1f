/*
 * A collapsible search bar. Tapping the open button reveals the search panel in a circle that
 * grows from the button centre, while a view anchored above it slides up and shrinks; the close
 * button plays the reverse. Both animations move the anchored view by relative translations, so
 * showSearchView and hideSearchView must alternate to bring it back to its starting place. Focus
 * leaves the input on a close tap, on the keyboard's Go action and when back is released before
 * the input method handles it. setAnchoredView supplies the anchored content, plus the scale and
 * offset that the animations read.
 */
package com.melleto.contributor.helper.view

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.melleto.contributor.ViewIds
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.spToPx
import com.melleto.contributor.production.R

class SearchView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var primaryColor: String = "#5D38FA"

    private val animationDuration = 500L

    /**
     * Offset in dp and scale used by both animations; setAnchoredView overwrites them for the
     * content it adds.
     */
    private var anchorOffsetDp = 32
    private var anchorScale = 0.75f

    /**
     * Share of the search panel's measured height that is added to the anchored view's travel.
     */
    private val heightFraction = 0.5f

    private var viewCache = mutableMapOf<Int, View?>()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this, true)

        findCachedView<View>(ViewIds.open_search_button)!!.setOnClickListener(this::onOpenClick)
        findCachedView<ImageView>(ViewIds.close_search_button)!!
            .setOnClickListener(this::onCloseClick)

        findCachedView<EditText>(ViewIds.search_input_text)!!
            .setOnEditorActionListener { view, actionId, event ->
                onEditorAction(view, actionId, event)
            }
    }

    companion object

    private fun onOpenClick(view: View) {
        showSearchView()
    }

    private fun onCloseClick(view: View) {
        hideSearchView()
        findCachedView<EditText>(ViewIds.search_input_text)!!.clearFocus()
    }

    /**
     * Only IME_ACTION_GO is consumed; any other action returns false, so the editor's default
     * handling still runs.
     */
    private fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            findCachedView<EditText>(ViewIds.search_input_text)!!.clearFocus()
            return true
        }
        return false
    }

    private fun hideOpenButton() {
        findCachedView<View>(ViewIds.open_search_button)!!.visibility = View.GONE
    }

    private fun focusInput() {
        findCachedView<EditText>(ViewIds.search_input_text)!!.requestFocus()
    }

    /**
     * Clears focus when back is released, before the input method sees the event, then still
     * passes the event on, so its normal handling is unchanged.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            clearFocus()
        }
        return super.dispatchKeyEventPreIme(event)
    }

    /**
     * Reverses showSearchView. The circle shrinks from the view width to 0 around the open
     * button's centre, and only when it ends is the panel hidden, its text cleared and the open
     * button shown again.
     */
    fun hideSearchView() {
        val animator = ViewAnimationUtils.createCircularReveal(
            (findCachedView<RelativeLayout>(ViewIds.search_open_view)) as View,
            (findCachedView<View>(ViewIds.open_search_button)!!.right +
                    findCachedView<View>(ViewIds.open_search_button)!!.left) / 2,
            (findCachedView<View>(ViewIds.open_search_button)!!.top +
                    findCachedView<View>(ViewIds.open_search_button)!!.bottom) / 2,
            width.toFloat(),
            0f
        )

        animator.duration = animationDuration
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(p0: Animator?) {}

            override fun onAnimationCancel(p0: Animator?) {}

            override fun onAnimationStart(p0: Animator?) {}

            override fun onAnimationEnd(p0: Animator?) {
                findCachedView<RelativeLayout>(ViewIds.search_open_view)!!.visibility = View.INVISIBLE
                findCachedView<EditText>(ViewIds.search_input_text)!!.setText("")
                findCachedView<View>(ViewIds.open_search_button)!!.visibility = View.VISIBLE
                animator.removeAllListeners()
            }
        })
        val relativeLayoutHeight =
            findCachedView<RelativeLayout>(ViewIds.search_open_view)!!.measuredHeight.times(
                heightFraction
            )

        // Moves the anchored view down by the same amount showSearchView moved it up. The child
        // height terms cancel, leaving half the panel height plus dpToPx(anchorOffsetDp). With a
        // 400 px panel, an 80 px child at scale 0.75 and an offset of 64 px, this is 200 + 60 +
        // (64 - 60) = 264.
        findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!.animate()
            .translationYBy(
                relativeLayoutHeight +
                        findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!
                            .getChildAt(0).measuredHeight.times(anchorScale) +
                        (dpToPx(anchorOffsetDp, context) -
                                findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!
                                    .getChildAt(0).measuredHeight.times(anchorScale))
            )
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(animationDuration)
            .setInterpolator(FastOutSlowInInterpolator())
            .start()
    }

    /**
     * The text is cleared and the panel made visible before the reveal, so the growing circle has
     * content to show; the radius runs from 0 to the view width.
     */
    fun showSearchView() {
        findCachedView<EditText>(ViewIds.search_input_text)!!.setText("")
        findCachedView<RelativeLayout>(ViewIds.search_open_view)!!.visibility = View.VISIBLE
        val animator = ViewAnimationUtils.createCircularReveal(
            (findCachedView<RelativeLayout>(ViewIds.search_open_view)) as View,
            (findCachedView<View>(ViewIds.open_search_button)!!.right +
                    findCachedView<View>(ViewIds.open_search_button)!!.left) / 2,
            (findCachedView<View>(ViewIds.open_search_button)!!.top +
                    findCachedView<View>(ViewIds.open_search_button)!!.bottom) / 2,
            0f, width.toFloat()
        )
        animator.duration = animationDuration

        val relativeLayoutHeight =
            findCachedView<RelativeLayout>(ViewIds.search_open_view)!!.measuredHeight.times(
                heightFraction
            )

        // Slides the anchored view up by the distance that hideSearchView later reverses, and
        // shrinks it to anchorScale. The start action hides the open button, and the end action
        // focuses the input only after the motion finishes.
        findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!.animate()
            .translationYBy(
                -(relativeLayoutHeight +
                        findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!
                            .getChildAt(0).measuredHeight.times(anchorScale) +
                        (dpToPx(anchorOffsetDp, context) -
                                findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!
                                    .getChildAt(0).measuredHeight.times(anchorScale)))
            )
            .scaleX(anchorScale)
            .scaleY(anchorScale)
            .setDuration(animationDuration)
            .withStartAction(this::hideOpenButton)
            .withEndAction(this::focusInput)
            .setInterpolator(FastOutSlowInInterpolator())
            .start()
        // The reveal and the anchor motion share animationDuration, so they finish together.
        animator.start()
    }

    /**
     * Only type 0 is handled: it adds a white bold TextView and sets scale 0.75 and offset 30dp,
     * while any other value changes nothing. Each call adds another child, yet the animations
     * measure only the first child.
     */
    fun setAnchoredView(anchorViewType: Int) {
        when (anchorViewType) {
            0 -> {
                val textView = TextView(this.context)
                textView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // The unit is pixels, so the spToPx result is used as the size directly.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(32f, this.context))
                // Falls back to the default typeface when getFont returns null.
                textView.typeface =
                    ResourcesCompat.getFont(this.context, R.font.proximanova_bold)
                        ?: Typeface.DEFAULT
                textView.includeFontPadding = false
                textView.setTextColor(Color.WHITE)
                textView.text = this.context.resources.getString(R.string.label_my_attributes)

                anchorScale = 0.75f
                anchorOffsetDp = 30
                findCachedView<FrameLayout>(ViewIds.flAnchoredView)!!.addView(textView)
            }
        }
    }

    /**
     * Only the container background is recolored; the string is also kept in primaryColor.
     */
    fun setPrimaryColor(primaryColor: String) {
        this.primaryColor = primaryColor
        findCachedView<FrameLayout>(ViewIds.flSearchViewContainer)!!
            .setBackgroundColor(Color.parseColor(primaryColor))
    }

    /**
     * On a hit, as? yields null if the cached view is not a T. On a miss, findViewById runs and
     * only a non-null result is cached, so failed lookups repeat.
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
