/*
 * Callbacks for cancellation, completion, or an error with a reason string.
 */
package com.melleto.screenrecorder.listener

interface ScreenRecorderListener {
    fun onCancelled()
    fun onCompleteListener()
    fun onErrorListener(reason: String)
}
