package com.melleto.contributor.utils

/** Another name of [ColorUtils2]. */
typealias ColorUtils = ColorUtils2
