package com.melleto.contributor.analytics_manager

import android.content.Context
import logging.Logger

/**
 * The app's analytics events. The analytics service can't be reached here, so events are kept
 * in [events] and logged. [get] gives the one instance.
 */
class AnalyticsManager private constructor() {

    /** Every event tracked in this process, oldest first: its name and parameters. */
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()

    fun trackEvent(event: String, params: Map<String, Any?> = emptyMap()) {
        events.add(event to params)
        Logger.info("analytics event $event $params")
    }

    fun trackEvent(event: String, key: String, value: String) = trackEvent(event, mapOf(key to value))

    companion object {
        private val instance by lazy { AnalyticsManager() }

        fun get(context: Context): AnalyticsManager = instance
    }
}
