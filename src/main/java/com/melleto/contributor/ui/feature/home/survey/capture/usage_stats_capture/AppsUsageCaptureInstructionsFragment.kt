/*
 * Instruction screen for capturing app usage statistics. A link tapped in the page's web content
 * with the start action sends a START_APPS_USAGE_CAPTURE event. The base class receives the
 * observer through getEventObserver. When a SHOW_START_USAGE_CAPTURE_ACTION event arrives, the
 * observer calls the page's showUpload script and then hides the parent fragment's loader.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture

import androidx.lifecycle.Observer

import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.ext.callJs
import com.melleto.contributor.helper.EventObserver
import com.melleto.contributor.ui.feature.home.survey.capture.CaptureInstructionsFragment

class AppsUsageCaptureInstructionsFragment : CaptureInstructionsFragment() {

    companion object {}

    override fun onLinkAction(linkAction: String) {
        // Any other link action is ignored here.
        if (linkAction == "start-android-screen-time-stats-capture") {
            eventViewModel.sendEvent(ScreenEvent("START_APPS_USAGE_CAPTURE"))
        }
    }

    private var eventObserver: Observer<in ScreenEvent> = EventObserver<WrappedEvent> {
        when (it.type) {
            "SHOW_START_USAGE_CAPTURE_ACTION" -> {
                webView?.callJs(functionName = "showUpload", params = "{}") {
                    // The script callback can come after the fragment has been removed, and
                    // requireParentFragment would then throw, so it only runs while the fragment
                    // is added.
                    if (isAdded) {
                        // A safe cast: a parent that is not a BaseFragment keeps its loader.
                        val baseFragment = requireParentFragment() as? BaseFragment
                        baseFragment?.hideLoader()
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun getEventObserver(): Observer<in ScreenEvent> {
        return eventObserver
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
