// Stand-in for DrawableToolbox's top.defaults.drawabletoolbox.LayerDrawableBuilder (not served;
// called as the minified s0.f_2): stacks drawables into a real LayerDrawable, each inset() applying
// to the layer added last.
package top.defaults.drawabletoolbox

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

class LayerDrawableBuilder {
    private val layers = mutableListOf<Drawable>()
    private val insets = mutableListOf<Int>()

    fun add(drawable: Drawable) = apply { layers.add(drawable); insets.add(0) }
    fun inset(inset: Int) = apply { insets[insets.size - 1] = inset }

    fun build(): LayerDrawable {
        val layerDrawable = LayerDrawable(layers.toTypedArray())
        insets.forEachIndexed { i, inset -> layerDrawable.setLayerInset(i, inset, inset, inset, inset) }
        return layerDrawable
    }
}
