package com.melleto.contributor.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preference store ("MeasurePrefs"): the access token, the user id and the flags
 * that route a returning user (has_validated_email, has_onboarding_completed, …).
 */
object AppPreferences {
    private lateinit var preferences: SharedPreferences

    /** The application context, kept by [init] for the helpers that have no screen at hand. */
    lateinit var appContext: Context
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
        if (!::preferences.isInitialized) {
            preferences = context.applicationContext.getSharedPreferences("MeasurePrefs", Context.MODE_PRIVATE)
        }
    }

    fun getSharedPreferences(): SharedPreferences = preferences

    fun putValue(preferences: SharedPreferences, key: String, value: Any?) {
        preferences.edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> remove(key)
            }
        }.apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
