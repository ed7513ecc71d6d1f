// Stand-in for the usage SDK's RMLog (not served): logs to logcat.
package com.quavatix.usagemonitor.android.utils

import android.util.Log

object RMLog {
    private const val TAG = "UMSDK"

    fun logV(message: String) { Log.v(TAG, message) }

    fun logE(message: String) { Log.e(TAG, message) }
}
