/*
 * Callbacks the usage presenter uses: hand over the exported file, or show a message by string
 * resource.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture

import androidx.annotation.StringRes
import com.melleto.contributor.data.entity.Media

interface UsageStatsView {
    fun uploadUsageStats(usageStatsFile: Media)
    fun showMessage(@StringRes resourceMessage: Int)
}
