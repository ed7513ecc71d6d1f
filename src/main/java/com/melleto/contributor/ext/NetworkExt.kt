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

/** The callers name the two actions either way. */
fun runIfOnline(
    isOnlineAction: (() -> Unit)? = null,
    isOfflineAction: (() -> Unit)? = null,
    onSuccess: (() -> Unit)? = null,
    onFail: (() -> Unit)? = null
) = withNetworkCheck(isOnlineAction ?: onSuccess ?: {}, isOfflineAction ?: onFail ?: {})

fun withNetworkCheck(success: () -> Unit, failure: () -> Unit) =
    if (isNetworkAvailable()) success() else failure()
