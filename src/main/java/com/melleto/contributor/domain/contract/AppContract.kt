package com.melleto.contributor.domain.contract

/** App-wide constants: the languages offered and the colours of the data categories. */
object AppContract {
    /**
     * The languages of R.array.preferred_languages, by position: their locale codes (the last is
     * the device's own language) and country codes.
     */
    object contractColors {
        val locales = listOf("en", "pt", "sys_def")
        val countryCodes = listOf("US", "BR", "US")
    }

    /** The colours a category can be shown in. */
    fun colorOptions() = listOf("#5D38FA", "#FF9500", "#34C759", "#FF3B30", "#007AFF", "#AF52DE")
}
