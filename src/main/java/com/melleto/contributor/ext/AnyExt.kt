/*
 * Turns any value, nullable included, into JSON text through GsonSerializer.
 */
package com.melleto.contributor.ext

fun Any?.toJson(): String = GsonSerializer.toJson(this)
