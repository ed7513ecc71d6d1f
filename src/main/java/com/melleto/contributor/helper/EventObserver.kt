package com.melleto.contributor.helper

import androidx.lifecycle.Observer

/**
 * Observes one-time screen events: [onEvent] gets each event's content once, and nothing for an
 * event already handled.
 */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<EventHolder<T>> {
    override fun onChanged(event: EventHolder<T>?) {
        event?.getContentIfNotHandled()?.let(onEvent)
    }
}
