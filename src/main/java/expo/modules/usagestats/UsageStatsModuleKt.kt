/*
 * Wraps reflective reads of UsageStats members and formats timestamps and interval constants as
 * text. Each getter looks up a method or field by name at runtime, and any exception collapses to
 * zero, so callers cannot tell an unavailable value from a real zero. The helpers share no state
 * and can be called in any order.
 */
package expo.modules.usagestats

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * getMethod finds only public methods. A missing method, a failed invoke or a non-Int result all
 * yield 0.
 */
fun UsageStats.getAppLaunchCountSafe(): Int {
  return try {
    val method = UsageStats::class.java.getMethod("getAppLaunchCount")
    method.invoke(this) as? Int ?: 0
  } catch (e: Exception) {
    0
  }
}

// Reads the hidden field via reflection; returns 0 when it is not available.
fun UsageStats.getLaunchCountFieldSafe(): Int {
  return try {
    val field = UsageStats::class.java.getDeclaredField("mLaunchCount")
    field.isAccessible = true
    field.getInt(this)
  } catch (e: Exception) {
    0
  }
}

/**
 * This follows the pattern of getLaunchCountFieldSafe under a different field name. getInt also
 * throws, and so returns 0, if the field is not an int.
 */
fun UsageStats.getAppLaunchCountFieldSafe(): Int {
  return try {
    val field = UsageStats::class.java.getDeclaredField("mAppLaunchCount")
    field.isAccessible = true
    field.getInt(this)
  } catch (e: Exception) {
    0
  }
}

/**
 * A boxed Long that is null or of another type falls back to 0L, as in the three getters below.
 */
fun UsageStats.getLastTimeVisibleSafe(): Long {
  return try {
    val method = UsageStats::class.java.getMethod("getLastTimeVisible")
    method.invoke(this) as? Long ?: 0L
  } catch (e: Exception) {
    0L
  }
}

fun UsageStats.getTotalTimeVisibleSafe(): Long {
  return try {
    val method = UsageStats::class.java.getMethod("getTotalTimeVisible")
    method.invoke(this) as? Long ?: 0L
  } catch (e: Exception) {
    0L
  }
}

fun UsageStats.getLastTimeForegroundServiceUsedSafe(): Long {
  return try {
    val method = UsageStats::class.java.getMethod("getLastTimeForegroundServiceUsed")
    method.invoke(this) as? Long ?: 0L
  } catch (e: Exception) {
    0L
  }
}

fun UsageStats.getTotalTimeForegroundServiceUsedSafe(): Long {
  return try {
    val method = UsageStats::class.java.getMethod("getTotalTimeForegroundServiceUsed")
    method.invoke(this) as? Long ?: 0L
  } catch (e: Exception) {
    0L
  }
}

fun formatTimestampAndroid(timestamp: Long): String {
  // A new formatter is built on each call, with English day and month names and the default time
  // zone.
  val dateFormat = SimpleDateFormat("EEEE,yyyy MMM dd HH:mm:ss", Locale.ENGLISH)
  return dateFormat.format(Date(timestamp))
}

/**
 * Any int outside the five UsageStatsManager interval constants maps to "UnknownInterval".
 */
fun intervalTypeToString(intervalType: Int): String {
  return when (intervalType) {
    UsageStatsManager.INTERVAL_DAILY -> "DailyIntervals"
    UsageStatsManager.INTERVAL_WEEKLY -> "WeeklyIntervals"
    UsageStatsManager.INTERVAL_MONTHLY -> "MonthlyIntervals"
    UsageStatsManager.INTERVAL_YEARLY -> "YearlyIntervals"
    UsageStatsManager.INTERVAL_BEST -> "BestIntervals"
    else -> "UnknownInterval"
  }
}
