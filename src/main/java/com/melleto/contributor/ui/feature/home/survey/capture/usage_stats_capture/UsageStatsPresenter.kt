/*
 * Declares the single call that gathers app usage for a request's interval.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture

import com.melleto.contributor.data.entity.AppUsageStatsRequest

interface UsageStatsPresenter {
    fun collectUsageStats(appUsageStatsRequest: AppUsageStatsRequest)
}
