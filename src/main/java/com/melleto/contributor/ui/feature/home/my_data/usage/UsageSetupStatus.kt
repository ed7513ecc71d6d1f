package com.melleto.contributor.ui.feature.home.my_data.usage

import com.melleto.contributor.data.api.response.AppBrowserUsageStatusResponse
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.utils.AppPreferences

/** Keeps the setup pages' addresses from the status answer where the usage screens read them. */
internal fun AppBrowserUsageStatusResponse.savePageUrls() {
    val prefs = AppPreferences.getSharedPreferences()
    AppPreferences.putValue(prefs, "term_url", termsUrl)
    AppPreferences.putValue(prefs, "accessibility_url", accessibilityUrl)
    AppPreferences.putValue(prefs, "setup_complete_url", setupCompleteUrl)
}

/** The backend's message for a failed call, else the exception's. */
internal fun Exception.errorMessage(): String =
    ((this as? RemoteDataSourceException)?.error as? APIErrorBase)?.let { it.detail ?: it.error?.message }
        ?: message.orEmpty()
