package com.melleto.contributor.data.entity

import android.app.usage.UsageStatsManager
import android.os.Build
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.ext.formatTimestamp
import com.melleto.contributor.ext.normalizeDeviceValue

/**
 * Contains usage data queried from UsageStatsManager.queryUsageStats().
 *
 * @param usageStatsInterval [UsageStatsInterval] Object containing the details about the usage statistics interval.
 * @param intervalStartTime [Long] Beginning timestamp of the interval for which data was collected.
 * @param intervalEndTime [Long] Ending timestamp of the interval for which data was collected.
 * @property appUsageStats Apps used during the interval.
 * @property deviceManufacturer [String] Manufacturer of the participant's device.
 * @property deviceModel [String] Model of the participant's device.
 * @property deviceOSVersion [String] Operating system version of the participant's device.
 * @property executedDeviceQuery [String] Query that was used to gather the data.
 * @property intervalType [String] Type of interval for which data was collected.
 * @property readableBeginTime [String] Readable format of the beginning timestamp of the interval for which data was
 * collected.
 * @property readableDeviceQuery [String] Readable format of the query that was used to gather the data.
 * @property readableEndTime [String] Readable format of the ending timestamp of the interval for which data was
 * collected.
 */
data class ExportUsageStats(
    @SerializedName("android_os_version")
    val deviceOSVersion: String = Build.VERSION.RELEASE,
    @SerializedName("device_manufacturer")
    val deviceManufacturer: String = normalizeDeviceValue(Build.MANUFACTURER),
    @SerializedName("device_model")
    val deviceModel: String = normalizeDeviceValue(Build.MODEL),
    @Transient
    val usageStatsInterval: UsageStatsInterval,
    @SerializedName("start_time")
    val intervalStartTime: Long,
    @SerializedName("end_time")
    val intervalEndTime: Long,
    @SerializedName("sessions")
    val appUsageStats: List<UsageStatsLabelWrapper>
) {
    @SerializedName("interval_type")
    var intervalType: String = usageStatsInterval.intervalType

    /**
     * Raw form of the query, for example start 1000 and end 2000 with a daily interval give
     * "UsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,1000,2000)".
     */
    @SerializedName("device_query_executed")
    var executedDeviceQuery: String =
        "UsageStatsManager.queryUsageStats(${getReadableUsageInterval(usageStatsInterval.intervalTypeFromUsageStats)}," +
            "$intervalStartTime," +
            "$intervalEndTime)"

    /**
     * Same call as executedDeviceQuery, with both timestamps passed through formatTimestamp.
     */
    @SerializedName("readable_device_query_executed")
    var readableDeviceQuery: String =
        "UsageStatsManager.queryUsageStats(${getReadableUsageInterval(usageStatsInterval.intervalTypeFromUsageStats)}," +
            "${formatTimestamp(intervalStartTime)}," +
            "${formatTimestamp(intervalEndTime)})"

    @SerializedName("readable_begin_time")
    var readableBeginTime: String? = formatTimestamp(intervalStartTime)

    @SerializedName("readable_end_time")
    var readableEndTime: String? = formatTimestamp(intervalEndTime)

    /**
     * Called from property initializers during construction, so it must not read any instance
     * state. Any value not matched below, INTERVAL_BEST included, is rendered as
     * "UsageStatsManager.INTERVAL_BEST".
     */
    private fun getReadableUsageInterval(usageIntervalType: Int): String = when (usageIntervalType) {
        UsageStatsManager.INTERVAL_DAILY -> "UsageStatsManager.INTERVAL_DAILY"
        UsageStatsManager.INTERVAL_WEEKLY -> "UsageStatsManager.INTERVAL_WEEKLY"
        UsageStatsManager.INTERVAL_MONTHLY -> "UsageStatsManager.INTERVAL_MONTHLY"
        UsageStatsManager.INTERVAL_YEARLY -> "UsageStatsManager.INTERVAL_YEARLY"
        else -> "UsageStatsManager.INTERVAL_BEST"
    }
}
