/*
 * Event that wraps its type and optional data in a WrappedEvent and hands it to EventHolder.
 */
package com.melleto.contributor.data.entity

import com.melleto.contributor.helper.EventHolder

class ScreenEvent(val type: String, val data: Any? = null) :
    EventHolder<WrappedEvent>(WrappedEvent(type, data))
