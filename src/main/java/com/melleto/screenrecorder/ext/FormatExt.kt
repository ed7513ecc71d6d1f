package com.melleto.screenrecorder.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A byte count as people read it: "512 B", "1.5 KB", "3.2 MB".
 */
fun Long.friendlySize(): String {
    if (this < 1024) return "$this B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = this.toDouble() / 1024
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}

/**
 * A time in seconds since the epoch, as MediaStore's DATE_ADDED holds it.
 */
val Long.userReadableDate: String
    get() = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(TimeUnit.SECONDS.toMillis(this)))

/**
 * A duration in milliseconds as mm:ss, or h:mm:ss from an hour on.
 */
val Long.userReadableDuration: String
    get() {
        val hours = TimeUnit.MILLISECONDS.toHours(this)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(this) % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
