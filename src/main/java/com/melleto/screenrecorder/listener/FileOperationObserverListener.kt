/*
 * Callbacks through which CompatFileObserver reports a recording file's close-write or deletion.
 */
package com.melleto.screenrecorder.listener

interface FileOperationObserverListener {
    fun onReceivedCloseWriteCallback()
    fun onReceivedDeleteCallback()
}
