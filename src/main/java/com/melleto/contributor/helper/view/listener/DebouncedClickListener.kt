package com.melleto.contributor.helper.view.listener

import android.view.View

/**
 * Base of the screens' click listeners; [interval] is the minimum gap in ms between two handled
 * clicks. Subclasses override onClick and may call [isDebounced] first.
 */
abstract class DebouncedClickListener(private val interval: Long = 600) : View.OnClickListener {
    private var lastClickTime = 0L

    fun isDebounced(): Boolean {
        val now = android.os.SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) return true
        lastClickTime = now
        return false
    }
}
