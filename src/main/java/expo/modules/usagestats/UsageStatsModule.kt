/*
 * Exposes Android app usage statistics to JavaScript through an Expo module named "UsageStats". It
 * offers calls to check the usage-access app op, to open the system screen that grants it, and to
 * query per-package usage over a time range. Both query paths share one rate-limit timestamp, then
 * check permission, ask UsageStatsManager for the range, sort packages by foreground time, cut the
 * list at the limit and resolve a display label for each package. The plain query returns a flat
 * list of maps with version-gated extra fields. The raw query wraps nested per-package maps with
 * device data and a text form of the query.
 */
package expo.modules.usagestats

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class UsageStatsModule : Module() {
    /**
     * Resolved on every access rather than cached, so each use throws IllegalArgumentException
     * with the given message if the React context is null at that moment.
     */
    private val context: Context
        get() = requireNotNull(appContext.reactContext) { "React Application Context is null" }

    /**
     * Wall-clock milliseconds of the last accepted query, shared by queryUsageStats and
     * queryUsageStatsRaw so one throttle covers both; it starts at 0, so the first call passes.
     */
    private var lastQueryTime: Long = 0
    
    companion object {
        private const val TAG = "UsageStatsModule"
        private const val MIN_QUERY_INTERVAL_MS = 1000L // 1 second minimum between queries
        private const val DEFAULT_RESULT_LIMIT = 100
    }

    /**
     * Each AsyncFunction runs the matching private method and hands its return value, or its
     * thrown exception, back to the JavaScript caller; a null limit from JavaScript falls back to
     * DEFAULT_RESULT_LIMIT.
     */
    override fun definition() = ModuleDefinition {
        Name("UsageStats")

        // Check if usage stats permission is granted
        AsyncFunction("hasUsageStatsPermission") {
            return@AsyncFunction hasUsageStatsPermission()
        }

        // Open usage access settings
        AsyncFunction("openUsageAccessSettings") {
            openUsageAccessSettings()
        }

        // Query usage stats
        AsyncFunction("queryUsageStats") { startTime: Long, endTime: Long, intervalType: Int, limit: Int?, ->
            return@AsyncFunction queryUsageStats(startTime, endTime, intervalType, limit ?: DEFAULT_RESULT_LIMIT)
        }

        // Query usage stats with full raw data and debug information
        AsyncFunction("queryUsageStatsRaw") { startTime: Long, endTime: Long, intervalType: Int, limit: Int?, ->
            return@AsyncFunction queryUsageStatsRaw(startTime, endTime, intervalType, limit ?: DEFAULT_RESULT_LIMIT)
        }
    }

    /**
     * Returns true only when the usage-stats app op is MODE_ALLOWED for this app's uid and
     * package; every other mode, including the default mode, and any exception yield false, so
     * this check never raises an error to its caller.
     */
    private fun hasUsageStatsPermission(): Boolean {
        return try {
            // The return inside run exits hasUsageStatsPermission itself with false, not just the
            // elvis expression.
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
                ?: run {
                    Log.e(TAG, "AppOpsManager service is not available")
                    return false
                }
            
            // checkOpNoThrow reports a denied op as a mode value instead of throwing
            // SecurityException.
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
            )
            
            mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            Log.e(TAG, "Error checking usage stats permission", e)
            false
        }
    }

    private fun openUsageAccessSettings() {
        try {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                // NEW_TASK is required when an activity is started from a context that is not an
                // Activity, such as an application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open usage access settings", e)
            // Rethrowing as IllegalStateException sends the failure to JavaScript as a rejected
            // call instead of leaving it only in the log.
            throw IllegalStateException("Cannot open usage access settings: ${e.message}", e)
        }
    }

    /**
     * Which keys each map holds depends on the device API level, so a caller on an API 27 device
     * gets no appLaunchCount, lastTimeVisible or foreground-service keys at all.
     */
    private fun queryUsageStats(
        startTime: Long,
        endTime: Long,
        intervalType: Int,
        limit: Int
    ): List<Map<String, Any?>> {
        // Rate limiting between queries
        val currentTime = System.currentTimeMillis()
        // Example: a previous query at 10_000 ms and a new one at 10_400 ms gives a gap of 400,
        // which is below 1000, so the call throws and asks for a 600 ms wait.
        if (currentTime - lastQueryTime < MIN_QUERY_INTERVAL_MS) {
            val waitTime = MIN_QUERY_INTERVAL_MS - (currentTime - lastQueryTime)
            throw IllegalStateException("Query called too frequently. Please wait ${waitTime}ms before retrying.")
        }
        // The timestamp is recorded before the permission and service checks, so a call that later
        // fails still starts a new one-second window.
        lastQueryTime = currentTime

        // Check permission
        if (!hasUsageStatsPermission()) {
            throw IllegalStateException("Usage stats permission not granted. Call openUsageAccessSettings() to request access.")
        }

        // Get UsageStatsManager
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: throw IllegalStateException("UsageStatsManager service is not available on this device")

        // Query usage stats
        val usageStats = usageStatsManager.queryUsageStats(intervalType, startTime, endTime)
            ?: run {
                // A null list gives an empty result rather than an error, the same as a range with
                // no recorded usage.
                Log.w(TAG, "queryUsageStats returned null - no data available")
                return emptyList()
            }

        // Current API level info
        val currentApiLevel = Build.VERSION.SDK_INT
        val packageManager = context.packageManager

        // Sorting descending by foreground time before take keeps the most-used packages; a limit
        // of 0 yields an empty list, and a negative limit makes take throw
        // IllegalArgumentException.
        return usageStats
            .sortedByDescending { it.totalTimeInForeground }
            .take(limit)
            .map { stat ->
                // Get app label with fallback
                val appLabel = try {
                    // Packages that are not installed or not visible to this app fail this lookup
                    // and fall through to the catch.
                    val appInfo = packageManager.getApplicationInfo(stat.packageName, 0)
                    packageManager.getApplicationLabel(appInfo).toString()
                } catch (e: Exception) {
                    stat.packageName // Use package name as fallback
                }

                // Build basic map (always available)
                val statsMap = mutableMapOf<String, Any?>(
                    "packageName" to stat.packageName,
                    "appLabel" to appLabel,
                    "firstTimeStamp" to stat.firstTimeStamp,
                    "lastTimeStamp" to stat.lastTimeStamp,
                    "lastTimeUsed" to stat.lastTimeUsed,
                    "totalTimeInForeground" to stat.totalTimeInForeground,
                    // Add device info for debugging
                    "deviceApiLevel" to currentApiLevel,
                    "androidVersion" to Build.VERSION.RELEASE,
                    "deviceModel" to Build.MODEL,
                    "deviceManufacturer" to Build.MANUFACTURER
                )

                // Add Pie API fields (API 28+)
                if (currentApiLevel >= Build.VERSION_CODES.P) {
                    // Each version block only adds keys, so keys from lower levels stay present on
                    // newer devices; for example, API 34 gets all five extra fields and API 29
                    // gets three.
                    statsMap["appLaunchCount"] = getAppLaunchCountSafe(stat)
                }

                // Add Android 10 APIs (API 29+) 
                if (currentApiLevel >= Build.VERSION_CODES.Q) {
                    statsMap["lastTimeVisible"] = getLastTimeVisibleSafe(stat)
                    statsMap["totalTimeVisible"] = getTotalTimeVisibleSafe(stat)
                }

                // Add Android 14 APIs (API 34+)
                if (currentApiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    statsMap["lastTimeForegroundServiceUsed"] = getLastTimeForegroundServiceUsedSafe(stat)
                    statsMap["totalTimeForegroundServiceUsed"] = getTotalTimeForegroundServiceUsedSafe(stat)
                }

                // Returns a read-only copy, so the mutable map built here is not handed to the
                // caller.
                statsMap.toMap()
            }
    }

    /**
     * Applies the same throttle, permission and service checks as queryUsageStats, but reports
     * each package under a nested "usageStats" map whose field names start with m. The extra
     * fields are requested on every API level through the Safe helpers instead of being gated
     * here, and the list is wrapped with device and query metadata.
     */
    private fun queryUsageStatsRaw(
        startTime: Long,
        endTime: Long,
        intervalType: Int,
        limit: Int
    ): Map<String, Any?> {
        // Rate limiting between queries
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastQueryTime < MIN_QUERY_INTERVAL_MS) {
            val waitTime = MIN_QUERY_INTERVAL_MS - (currentTime - lastQueryTime)
            throw IllegalStateException("Query called too frequently. Please wait ${waitTime}ms before retrying.")
        }
        lastQueryTime = currentTime

        // Check permission
        if (!hasUsageStatsPermission()) {
            throw IllegalStateException("Usage stats permission not granted. Call openUsageAccessSettings() to request access.")
        }

        // Get UsageStatsManager
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: throw IllegalStateException("UsageStatsManager service is not available on this device")

        // Query usage stats
        val usageStats = usageStatsManager.queryUsageStats(intervalType, startTime, endTime)
            ?: run {
                Log.w(TAG, "queryUsageStats returned null - no data available")
                // The null case still returns a "sessions" key, so callers can read sessions
                // without checking for it, although the device and query metadata keys are absent.
                return mapOf("sessions" to emptyList<Map<String, Any?>>())
            }

        val packageManager = context.packageManager

        // Build sessions array with complete field dump
        val sessions = usageStats
            .sortedByDescending { it.totalTimeInForeground }
            .take(limit)
            .map { stat ->
                // Get app label with fallback
                val appLabel = try {
                    val appInfo = packageManager.getApplicationInfo(stat.packageName, 0)
                    packageManager.getApplicationLabel(appInfo).toString()
                } catch (e: Exception) {
                    stat.packageName // Use package name as fallback
                }

                // Create usageStats object with UsageStats-style field names
                val usageStatsMap = mutableMapOf(
                    "intervalCaptureBeginTime" to formatTimestampAndroid(startTime),
                    "intervalCaptureEndTime" to formatTimestampAndroid(endTime),
                    "mBeginTimeStamp" to stat.firstTimeStamp,
                    "mEndTimeStamp" to stat.lastTimeStamp,
                    "mLastEvent" to 0, // Always reported as 0
                    "mLastTimeForegroundServiceUsed" to getLastTimeForegroundServiceUsedSafe(stat),
                    "mLastTimeUsed" to stat.lastTimeUsed,
                    "mLastTimeVisible" to getLastTimeVisibleSafe(stat),
                    "mLaunchCount" to getLaunchCountFieldSafe(stat),
                    "mAppLaunchCount" to getAppLaunchCountFieldSafe(stat),
                    "mPackageName" to stat.packageName,
                    "mTotalTimeForegroundServiceUsed" to getTotalTimeForegroundServiceUsedSafe(stat),
                    "mTotalTimeInForeground" to stat.totalTimeInForeground,
                    "mTotalTimeVisible" to getTotalTimeVisibleSafe(stat)
                )

                // Return session object
                mapOf(
                    "appLabel" to appLabel,
                    "usageStats" to usageStatsMap.toMap()
                )
            }

        // Create device info and metadata
        val readableBeginTime = formatTimestampAndroid(startTime)
        // Both values come from the same formatter used for each session's capture times, so they
        // match those fields exactly.
        val readableEndTime = formatTimestampAndroid(endTime)
        val intervalString = intervalTypeToString(intervalType)

        // Generate query string representation
        val deviceQueryExecuted = "UsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_${intervalString.replace("Intervals", "").uppercase()},${startTime},${endTime})"
        // Both strings remove the substring "Intervals" from the interval name and uppercase the
        // rest to form the constant name. They differ only in raw millisecond versus formatted
        // timestamps, and they are built for display, not executed.
        val readableDeviceQueryExecuted = "UsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_${intervalString.replace("Intervals", "").uppercase()},${readableBeginTime},${readableEndTime})"

        // Return complete structure
        return mapOf(
            "device_manufacturer" to Build.MANUFACTURER,
            "device_model" to Build.MODEL,
            "android_os_version" to Build.VERSION.RELEASE,
            "device_query_executed" to deviceQueryExecuted,
            "start_time" to startTime,
            "end_time" to endTime,
            "interval_type" to intervalString,
            "readable_begin_time" to readableBeginTime,
            "readable_end_time" to readableEndTime,
            "readable_device_query_executed" to readableDeviceQueryExecuted,
            "sessions" to sessions
        )
    }
}
