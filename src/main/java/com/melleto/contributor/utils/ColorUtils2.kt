package com.melleto.contributor.utils

import kotlin.math.roundToInt

/**
 * Colour helpers of the drawables: [blend] gives a colour at a fraction of full opacity (0.2 gives
 * the same colour at 0.2 alpha, the ripple and stroke tint of the themed buttons).
 */
object ColorUtils2 {
    fun blend(color: Int, alpha: Double): Int =
        androidx.core.graphics.ColorUtils.setAlphaComponent(color, (alpha * 255).roundToInt())
}
