package com.melleto.contributor.data.entity

import java.text.SimpleDateFormat
import java.util.Locale

data class UsageStatsWrapper(
    val mPackageName: String,
    val mBeginTimeStamp: Long,
    val mEndTimeStamp: Long,
    val mLastTimeUsed: Long,
    val mLastEvent: Int,
    val mTotalTimeInForeground: Long,
    val mLaunchCount: Int?,
    val mLastTimeVisible: Long?,
    val mTotalTimeVisible: Long?,
    val mLastTimeForegroundServiceUsed: Long?,
    val mTotalTimeForegroundServiceUsed: Long?,
    val mAppLaunchCount: Int?
) {
    /**
     * Formatted once at construction with the default locale and time zone. HH is 24-hour, so
     * 1 AM and 1 PM print differently.
     */
    val intervalCaptureBeginTime: String = SimpleDateFormat(
        "EEEE,yyyy MMM dd HH:mm:ss",
        Locale.getDefault()
    ).format(mBeginTimeStamp)

    val intervalCaptureEndTime: String = SimpleDateFormat(
        "EEEE,yyyy MMM dd HH:mm:ss",
        Locale.getDefault()
    ).format(mEndTimeStamp)
}
