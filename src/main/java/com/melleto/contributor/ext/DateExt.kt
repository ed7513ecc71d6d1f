/*
 * Formats epoch milliseconds as date-time text in the default time zone.
 */
package com.melleto.contributor.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatTimestamp(timestamp: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(timestamp))
