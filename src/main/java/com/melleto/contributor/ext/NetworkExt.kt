package com.melleto.contributor.ext

import android.content.Context
import android.net.ConnectivityManager
import com.melleto.contributor.utils.AppPreferences

/*
 * Network checks shared by the screens: run one action when a network is connected, another
 * when not.
 */

fun isNetworkAvailable(context: Context = AppPreferences.appContext): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

fun runIfOnline(
    isOnlineAction: (() -> Unit)? = null,
    isOfflineAction: (() -> Unit)? = null
) = withNetworkCheck(isOnlineAction ?: {}, isOfflineAction ?: {})

fun withNetworkCheck(success: () -> Unit, failure: () -> Unit) =
    if (isNetworkAvailable()) success() else failure()
