/*
 * Connects the web page in the inherited webView with the shared eventViewModel for screen
 * recording. Screen events reach this fragment through the observer that getEventObserver returns.
 * They are turned into JavaScript calls that switch the page's view, and some of those calls carry
 * a callback that sends a follow-up event. Link actions from the page go the other way: they pass
 * a Google Play services check first, and only on success do they become recording events sent to
 * the view model.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture

import android.view.View
import androidx.lifecycle.Observer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.ext.callJs
import com.melleto.contributor.helper.EventObserver
import com.melleto.contributor.ui.feature.home.survey.capture.CaptureInstructionsFragment

class ScreenCaptureInstructionsFragment : CaptureInstructionsFragment() {

    companion object

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Event types not listed fall through the when and are ignored, and every call is skipped
     * while webView is null.
     */
    private val observer = EventObserver<WrappedEvent> { childEvent ->
        when (childEvent.type) {
            "SHOW_UPLOAD_SCREEN_RECORDING" -> {
                webView?.callJs(
                    "showUpload",
                    "{}"
                ) {
                    eventViewModel.sendEvent(ScreenEvent("HIDE_PROGRESS_BAR"))
                }
            }
            "CANCEL_SCREEN_RECORDING",
            "SHOW_START_SCREEN_RECORDING" -> {
                webView?.callJs(
                    "showStartRecording",
                    "{}"
                )
            }
            "SHOW_STOP_SCREEN_RECORDING" -> {
                webView?.callJs(
                    "showStopRecording",
                    "{}"
                ) {
                    // Forwards the incoming event's data unchanged into the start request.
                    eventViewModel.sendEvent(ScreenEvent("START_SCREEN_RECORDING", childEvent.data))
                }
            }
            "SHOW_START_SCREEN_RECORDING_PERMISSIONS_DENIED" -> {
                webView?.callJs(
                    "showStartRecording",
                    "{}"
                ) {
                    eventViewModel.sendEvent(ScreenEvent("REQUIRED_PERMISSIONS_DENIED"))
                }
            }
        }
    }

    override fun getEventObserver(): Observer<in ScreenEvent> = observer

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onLinkAction(linkAction: String) {
        checkPlayServicesThenDispatch(linkAction)
    }

    /**
     * If the check fails with an error the user can fix, the page is reset to its start view and
     * the callback shows the fix dialog. An unfixable error does nothing. In both failing cases
     * the link action is dropped, so the user must tap again after fixing.
     */
    private fun checkPlayServicesThenDispatch(linkAction: String) {
        val googleApi = GoogleApiAvailability.getInstance()
        val resultCode = googleApi.isGooglePlayServicesAvailable(context, 201214000)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(resultCode)) {
                webView?.callJs("showStartRecording", "{}") {
                    googleApi.getErrorDialog(activity, resultCode, 4000).show()
                }
            }
        } else {
            dispatchLinkAction(linkAction)
        }
    }

    private fun dispatchLinkAction(linkAction: String) {
        // Both upload-recording and next request an upload, and any other action string sends
        // nothing.
        when (linkAction) {
            "start-screen-recording" -> {
                eventViewModel.sendEvent(ScreenEvent("REQUEST_SCREEN_RECORDING"))
            }
            "stop-screen-recording" -> {
                eventViewModel.sendEvent(ScreenEvent("STOP_SCREEN_RECORDING"))
            }
            "upload-recording",
            "next" -> {
                eventViewModel.sendEvent(ScreenEvent("UPLOAD_SCREEN_RECORDING"))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
