package com.melleto.contributor.ext

import java.util.Locale

fun <T> String.fromJson(type: Class<T>): T = GsonSerializer.fromJson(this, type)

/**
 * "pt-BR" and "pt_BR" give "pt".
 */
fun String.toLanguageCode(): String = split('-', '_').first().lowercase(Locale.ROOT)

/**
 * A device value as the backend stores it: trimmed, in capitals.
 */
fun normalizeDeviceValue(value: String?): String = value.orEmpty().trim().uppercase(Locale.ROOT)

fun normalizeManufacturer(manufacturer: String?): String =
    manufacturer.orEmpty().trim().replaceFirstChar { it.titlecase(Locale.ROOT) }
