package com.melleto.contributor.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Tells whether a text is a whole date in a given pattern.
 */
object DateFormatChecker {
    fun matchesFormat(value: String, pattern: String): Boolean {
        val format = SimpleDateFormat(pattern, Locale.ENGLISH).apply { isLenient = false }
        val position = ParsePosition(0)
        return format.parse(value, position) != null && position.index == value.length
    }
}
