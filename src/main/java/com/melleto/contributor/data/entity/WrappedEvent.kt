package com.melleto.contributor.data.entity

/*
 * An event wrapper class with a string type and optional data object.
 */
data class WrappedEvent(val type: String,
                        val data: Any? = null)
