package com.melleto.contributor.helper

import android.content.Context

/**
 * The app language the user chose, kept in the app's preferences ("MeasurePrefs"). It works from
 * any context, also before the application is set up.
 */
class LocaleConfigHelper(context: Context) {
    private val preferences = context.getSharedPreferences("MeasurePrefs", Context.MODE_PRIVATE)

    /** The saved language code ("sys_def" for the system default), or null when none was chosen. */
    fun getSavedLocale(): String? = preferences.getString(KEY_LOCALE, null)

    fun getSavedCountryCode(): String? = preferences.getString(KEY_COUNTRY_CODE, null)

    fun saveLocale(locale: String) = preferences.edit().putString(KEY_LOCALE, locale).apply()

    fun saveCountryCode(countryCode: String) = preferences.edit().putString(KEY_COUNTRY_CODE, countryCode).apply()

    fun resetLocale() = preferences.edit().remove(KEY_LOCALE).apply()

    fun resetCountryCode() = preferences.edit().remove(KEY_COUNTRY_CODE).apply()

    /** The language the app shows: the saved one, else the device's. */
    fun getPrefLocaleCode(): String =
        getSavedLocale()?.takeIf { it != LocaleManager.SYSTEM_DEFAULT } ?: LocaleManager.systemLocale().language

    private companion object {
        const val KEY_LOCALE = "app_locale"
        const val KEY_COUNTRY_CODE = "app_country_code"
    }
}
