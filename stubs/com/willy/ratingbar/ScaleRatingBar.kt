// Stand-in for the ScaleRatingBar of com.willy.ratingbar (not served by any registry): a row of
// tappable stars that holds a rating and tells a listener when the user changes it.
package com.willy.ratingbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * XML attributes are ignored here, unlike the library, which reads star count, rating and star
 * drawables from them.
 */
class ScaleRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface OnRatingChangeListener {
        fun onRatingChange(ratingBar: ScaleRatingBar, rating: Float, fromUser: Boolean)
    }

    private var listener: OnRatingChangeListener? = null

    /**
     * Fixed at five here; the library's setNumStars can change it.
     */
    var numStars: Int = 5
        private set

    var rating: Float = 0f
        set(value) {
            field = value.coerceIn(0f, numStars.toFloat())
            paintStars()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (star in 1..numStars) {
            addView(TextView(context).apply {
                text = "\u2605"
                textSize = 36f
                setPadding(8, 0, 8, 0)
                setOnClickListener {
                    rating = star.toFloat()
                    listener?.onRatingChange(this@ScaleRatingBar, rating, true)
                }
            })
        }
        paintStars()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    private fun paintStars() {
        for (index in 0 until childCount) {
            (getChildAt(index) as TextView).setTextColor(if (index < rating) Color.parseColor("#FFC107") else Color.LTGRAY)
        }
    }
}
