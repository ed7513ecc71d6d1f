package com.melleto.contributor.helper

/**
 * Holds a one-time screen event for LiveData: the first reader takes the content, later readers
 * (such as an observer re-attached after a rotation) get null.
 */
open class EventHolder<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    fun peekContent(): T = content
}
