/*
 * Recording moves through screen events on the shared view model. A recording request opens the
 * media projection consent, and a granted consent sends its Intent back out. A later start hands
 * that Intent to ScreenRecorder together with the stored result code. When the recorder finishes,
 * the file it wrote becomes captured media tagged with the capture block's data format. An upload
 * request then opens the upload page. Cancellation and errors send their own events so the
 * recording controls can be shown again.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.UploadMedia
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.capture.CapturePageFragment
import com.melleto.screenrecorder.ScreenRecorder
import com.melleto.screenrecorder.ext.getRecordingFolder
import com.melleto.screenrecorder.listener.ScreenRecorderListener
import java.io.File
import logging.Logger

/**
 * A survey page that records the screen: the instructions page starts and stops the recording
 * through the ScreenRecorder, and the recording is what the page uploads.
 */
class ScreenCaptureFragment : CapturePageFragment(), ScreenRecorderListener {

    /**
     * Built in onActivityCreated. Before that, the calls made through ?. do nothing.
     */
    private var screenRecorder: ScreenRecorder? = null
    /**
     * Set only when consent returns RESULT_OK, and 0 until then.
     */
    private var projectionResultCode = 0

    override val containerId = R.id.flScreenCaptureAction

    override fun getLayoutId(): Int = R.layout.fragment_screen_capture

    override fun instructionsFragment() = ScreenCaptureInstructionsFragment()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built with the application context, which outlives this fragment. The recorder reports
        // back through the listener methods below.
        screenRecorder = ScreenRecorder.Builder(requireContext().applicationContext, getString(R.string.app_name))
            .build().apply { setCallbackListener(this@ScreenCaptureFragment) }
    }

    /** The media projection consent; its answer starts the recording. */
    private fun requestScreenRecording() {
        val manager = requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The answer arrives in onActivityResult under REQUEST_MEDIA_PROJECTION.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The consent Intent travels with the event, and START_SCREEN_RECORDING later
                // passes it back with this code.
                projectionResultCode = resultCode
                viewModel.sendEvent(ScreenEvent("SHOW_STOP_SCREEN_RECORDING", data))
            } else {
                // A cancelled consent or a result without data counts as denied.
                viewModel.sendEvent(ScreenEvent("SHOW_START_SCREEN_RECORDING_PERMISSIONS_DENIED"))
            }
        }
    }

    /** The file the recorder writes: its folder, name and extension. */
    private fun recordedFile(): File? = screenRecorder?.let {
        // The !! throws when the recorder reports no folder name. For example, the name "rec" with
        // extension "mp4" gives rec.mp4 in that folder.
        File(getRecordingFolder(requireContext(), it.getRecordingFolderName()!!), "${it.getRecordingFileName()}.${it.getRecordingFileExtension()}")
    }

    override fun onCompleteListener() {
        // Without a recorder nothing is captured and no event is sent.
        val file = recordedFile() ?: return
        val media = Media(0, file.name, file.length(), file.lastModified(), file.parentFile?.name.orEmpty(), Uri.fromFile(file)).apply {
            mediaType = "video"
            // A device path lets validateMedia go ahead instead of returning to the instructions.
            deviceFetchablePath = file.absolutePath
        }
        // Uses the capture block's data format, or "video" when the page has none.
        captured = UploadMedia(page?.blocks?.firstOrNull()?.screenCapture?.dataFormat ?: "video", media)
        // captured is set before this event, so the later upload request has media to open.
        viewModel.sendEvent(ScreenEvent("SHOW_UPLOAD_SCREEN_RECORDING"))
    }

    override fun onCancelled() {
        viewModel.sendEvent(ScreenEvent("CANCEL_SCREEN_RECORDING"))
    }

    override fun onErrorListener(reason: String) {
        Logger.d("Screen recording failed: $reason")
        // showMessage also hides the loader before the start control is shown again.
        showMessage(R.string.label_screen_recording_failed)
        viewModel.sendEvent(ScreenEvent("SHOW_START_SCREEN_RECORDING"))
    }

    override fun onCaptureEvent(event: WrappedEvent) {
        when (event.type) {
            "REQUEST_SCREEN_RECORDING" -> requestScreenRecording()
            "START_SCREEN_RECORDING" -> screenRecorder?.startRecording(event.data as Intent, projectionResultCode, requireContext())
            "STOP_SCREEN_RECORDING" -> screenRecorder?.stopRecording(requireContext())
            "REQUIRED_PERMISSIONS_DENIED" -> showMessage(R.string.label_screen_recording_permission_denied)
            "HIDE_PROGRESS_BAR" -> hideLoader()
            "UPLOAD_SCREEN_RECORDING" -> openMediaUpload("screen_capture")
        }
    }

    companion object {
        /**
         * Matched only in onActivityResult to pick out the consent result.
         */
        private const val REQUEST_MEDIA_PROJECTION = 777
    }
}
