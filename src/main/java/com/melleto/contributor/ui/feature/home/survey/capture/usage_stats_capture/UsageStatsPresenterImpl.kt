/*
 * Turns an app usage request into an uploadable file in two repository steps: read the stats, then
 * export them to a file. The view receives the file only when both steps succeed; otherwise it
 * gets the generic error message.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture

import com.melleto.contributor.data.entity.AppUsageStatsRequest
import com.melleto.contributor.data.entity.ExportUsageStats
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Reads the device's app usage for the interval and writes it to the file the page uploads. */
class UsageStatsPresenterImpl(
    private val view: UsageStatsView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : UsageStatsPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun collectUsageStats(appUsageStatsRequest: AppUsageStatsRequest) {
        scope.launch {
            val stats = repository.getAppsUsageStatsData(190, appUsageStatsRequest)
            // When reading the stats fails, file stays null, so the export is skipped and the
            // check below takes the error path.
            val file = (stats as? Result.Success)?.let {
                repository.exportUsageStatsToFile(191, it.data.responseData as ExportUsageStats)
            }
            if (file is Result.Success) view.uploadUsageStats(file.data.responseData as Media)
            else view.showMessage(R.string.error_generic_message)
        }
    }
}
