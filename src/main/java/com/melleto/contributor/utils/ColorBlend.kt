package com.melleto.contributor.utils

/** Another name of [ColorUtils2.ColorBlend]. */
typealias ColorBlend = ColorUtils2.ColorBlend
