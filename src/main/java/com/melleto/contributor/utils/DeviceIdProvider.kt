package com.melleto.contributor.utils

import java.util.UUID

/**
 * A random id for this install, made once per process.
 */
object DeviceIdProvider {
    private val id: String by lazy { UUID.randomUUID().toString() }

    fun generateId(): String = id
}
