// Stand-in for DrawableToolbox's top.defaults.drawabletoolbox.DrawableBuilder (published only on
// JitPack, not served here; the given code calls it under the minified name s0.b_2 and as
// shape./drawable./drawablebuilders.ShapeBuilder): the members the app calls, building a real
// GradientDrawable, wrapped in a RippleDrawable when ripple() is set.
package top.defaults.drawabletoolbox

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

class DrawableBuilder {
    private var shape = GradientDrawable.RECTANGLE
    private var cornerRadius = 0
    private var rounded = false
    private var size = -1
    private var solidColor = Color.TRANSPARENT
    private var strokeWidth = 0
    private var strokeColor = Color.TRANSPARENT
    private var ripple = false
    private var rippleColor = 0x1F000000

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }
    fun oval() = apply { shape = GradientDrawable.OVAL }
    /** A rectangle whose corners are half its height: a pill. */
    fun rounded() = apply { shape = GradientDrawable.RECTANGLE; rounded = true }
    fun size(size: Int) = apply { this.size = size }
    fun cornerRadius(cornerRadius: Int) = apply { this.cornerRadius = cornerRadius }
    fun solidColor(color: Int) = apply { solidColor = color }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    /** A one-pixel border. */
    fun hairlineBordered() = apply { strokeWidth = 1 }
    fun ripple(ripple: Boolean = true) = apply { this.ripple = ripple }
    fun rippleColor(color: Int) = apply { rippleColor = color }

    fun build(): Drawable {
        val drawable = object : GradientDrawable() {
            override fun onBoundsChange(r: android.graphics.Rect) {
                super.onBoundsChange(r)
                if (rounded) cornerRadius = r.height() / 2f
            }
        }
        drawable.shape = shape
        if (shape == GradientDrawable.RECTANGLE && !rounded) drawable.cornerRadius = cornerRadius.toFloat()
        if (size >= 0) drawable.setSize(size, size)
        drawable.setColor(solidColor)
        drawable.setStroke(strokeWidth, strokeColor)
        if (!ripple) return drawable
        return RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, null)
    }
}
