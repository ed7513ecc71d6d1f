package com.melleto.contributor.ext

import com.google.gson.Gson

/**
 * The one Gson the app writes its JSON with.
 */
object GsonSerializer {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}

fun <T> fromJson(json: String, type: Class<T>): T = GsonSerializer.fromJson(json, type)

fun toJson(value: Any?): String = GsonSerializer.toJson(value)
