package com.melleto.contributor.helper

import androidx.lifecycle.Observer

/**
 * Observes one-time screen events: [onEvent] gets each event's content once. Each observer keeps
 * its own mark, so a capture page and its child page, which share one view model, both see the
 * events meant for either.
 */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<EventHolder<T>> {
    private var last: EventHolder<T>? = null

    override fun onChanged(event: EventHolder<T>?) {
        if (event == null || event === last) return
        last = event
        onEvent(event.peekContent())
    }
}
