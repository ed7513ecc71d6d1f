/*
 * Runs the app-usage capture page. A capture event starts it, the presenter gathers the stats into
 * a file, and uploadUsageStats stores that file as the page's capture and opens the media upload.
 * Usage access is checked first. Without it, the user is sent to system settings and the page's
 * start action is shown again.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import com.melleto.contributor.data.entity.AppUsageStatsRequest
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.UploadMedia
import com.melleto.contributor.data.entity.UsageStatsInterval
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.capture.CapturePageFragment
import java.util.concurrent.TimeUnit

/**
 * A survey page that sends the device's app usage: the instructions page starts the capture, and
 * the usage of the last week, read from UsageStatsManager into a file, is what the page uploads.
 */
class UsageStatsCaptureFragment : CapturePageFragment(), UsageStatsView {

    /**
     * Set only in onActivityCreated, so a capture event that arrives before then would find it
     * uninitialized.
     */
    private lateinit var usageStatsPresenter: UsageStatsPresenter

    override val containerId = R.id.flUsageStatsCaptureAction

    override fun getLayoutId(): Int = R.layout.fragment_usage_stats_capture

    override fun instructionsFragment() = AppsUsageCaptureInstructionsFragment()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        usageStatsPresenter = UsageStatsPresenterImpl(this, coroutineContext, repository)
    }

    /**
     * Asks AppOpsManager about the usage-stats op for this app's own uid and package. Only
     * MODE_ALLOWED counts, so a default or denied mode is treated as no access.
     */
    private fun hasUsageAccess(): Boolean {
        val appOps = requireContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), requireContext().packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    /** Without usage access the user is sent to grant it, and the start action is shown again. */
    private fun startUsageCapture() {
        if (!hasUsageAccess()) {
            showMessage(R.string.label_usage_access_required)
            startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            viewModel.sendEvent(ScreenEvent("SHOW_START_USAGE_CAPTURE_ACTION"))
            return
        }
        showLoader()
        // The window ends now and starts seven days earlier. With end at 1,000,000,000,000 ms,
        // start is 999,395,200,000 ms, because seven days are 604,800,000 ms.
        val end = System.currentTimeMillis()
        usageStatsPresenter.collectUsageStats(
            AppUsageStatsRequest(
                UsageStatsInterval("daily", UsageStatsManager.INTERVAL_DAILY),
                end - TimeUnit.DAYS.toMillis(7),
                end,
                listOf(requireContext().packageName)
            )
        )
    }

    override fun uploadUsageStats(usageStatsFile: Media) {
        hideLoader()
        // The upload format comes from the dataFormat of the first block's screenCapture. It falls
        // back to "json" when the page, block, capture or format is missing.
        captured = UploadMedia(page?.blocks?.firstOrNull()?.screenCapture?.dataFormat ?: "json", usageStatsFile)
        openMediaUpload("android_app_usage_capture", "EXTRA_ARGUMENTS_ADDITIONAL_ACTION" to "UPLOAD_USAGE_STATS")
    }

    override fun onCaptureEvent(event: WrappedEvent) {
        // Any other event type is ignored here.
        if (event.type == "START_APPS_USAGE_CAPTURE") startUsageCapture()
    }
}
