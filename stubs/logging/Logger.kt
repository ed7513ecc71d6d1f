// Stand-in for the logging library the app imports as `logging` (not served by any registry):
// the same calls, written to android.util.Log under one tag.
package logging

import android.util.Log

object Logger {
    private const val TAG = "Contributor"

    fun d(message: String) { Log.d(TAG, message) }

    fun debug(message: String) { Log.d(TAG, message) }

    fun log(message: String) { Log.i(TAG, message) }

    fun info(message: String) { Log.i(TAG, message) }

    fun error(message: String) { Log.e(TAG, message) }

    fun error(throwable: Throwable) { Log.e(TAG, throwable.message, throwable) }
}

fun String.logInfo() = Logger.info(this)

fun String.logDebug() = Logger.debug(this)

fun String.logError() = Logger.error(this)
