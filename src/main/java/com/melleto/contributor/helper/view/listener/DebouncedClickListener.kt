package com.melleto.contributor.helper.view.listener

import android.os.SystemClock
import android.view.View

/**
 * Base of the screens' click listeners: a click within [interval] ms of the last handled one is
 * ignored, the others reach [onDebouncedClick]. A subclass may override onClick instead.
 */
abstract class DebouncedClickListener(private val interval: Long = 600) : View.OnClickListener {
    private var lastClickTime: Long? = null

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        lastClickTime?.let { if (now - it < interval) return }
        lastClickTime = now
        onDebouncedClick(v)
    }

    open fun onDebouncedClick(v: View?) {}
}
