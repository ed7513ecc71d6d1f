package com.melleto.contributor.utils

import kotlin.math.roundToInt

/**
 * Colour helpers of the drawables: [blend] gives a colour at a fraction of full opacity (0.2 gives
 * the same colour at 0.2 alpha, the ripple and stroke tint of the themed buttons). The callers
 * name it in several ways, here and through [ColorUtils] and [ColorBlend].
 */
object ColorUtils2 {
    fun blend(color: Int, alpha: Double): Int =
        androidx.core.graphics.ColorUtils.setAlphaComponent(color, (alpha * 255).roundToInt())

    fun adjustColor(color: Int, alpha: Double) = blend(color, alpha)

    fun blendColor(color: Int, alpha: Double) = blend(color, alpha)

    fun withAlpha(color: Int, alpha: Double) = blend(color, alpha)

    fun alphaWithPercent(color: Int, alpha: Double) = blend(color, alpha)

    object ColorBlend {
        fun blend(color: Int, alpha: Double) = ColorUtils2.blend(color, alpha)

        fun adjustAlpha(color: Int, alpha: Double) = blend(color, alpha)
    }
}
