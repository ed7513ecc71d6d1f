package com.melleto.contributor.helper

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/** Applies a language code to contexts and configurations. */
object LocaleManager {
    /** The language code that stands for the device's own language. */
    const val SYSTEM_DEFAULT = "sys_def"

    fun systemLocale(): Locale = Resources.getSystem().configuration.locales[0]

    private fun localeOf(localeCode: String): Locale =
        if (localeCode == SYSTEM_DEFAULT) systemLocale() else Locale(localeCode)

    fun getLocaleConfiguration(localeCode: String): Configuration =
        Configuration().apply { setLocale(localeOf(localeCode)) }

    fun wrapContext(base: Context, localeCode: String): Context {
        Locale.setDefault(localeOf(localeCode))
        return base.createConfigurationContext(
            Configuration(base.resources.configuration).apply { setLocale(localeOf(localeCode)) }
        )
    }

    /** Makes [localeCode] the process's language and the application resources'. */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, localeCode: String) {
        val locale = localeOf(localeCode)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration).apply { setLocale(locale) }
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
