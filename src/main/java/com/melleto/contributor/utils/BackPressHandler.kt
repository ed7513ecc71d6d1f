package com.melleto.contributor.utils

/** A fragment that may consume the back press before its activity acts on it. */
interface BackPressHandler {
    /** True when the back press was consumed. */
    fun interceptBack(): Boolean
}
