package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.entity.UploadMedia
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.domain.contract.CaptureContract
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.ext.showColoredSnackbar
import com.melleto.contributor.helper.EventObserver
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.ui.feature.home.survey.base.NativeSurveyPageFragment
import com.melleto.contributor.ui.feature.home.survey.capture.media_upload.MediaUploadFragment
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCapturePresenter
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCapturePresenterImpl
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCaptureView
import com.melleto.contributor.utils.BackPressHandler
import com.melleto.contributor.utils.ToolbarHelper
import com.melleto.screenrecorder.ScreenRecorder
import com.melleto.screenrecorder.ext.getRecordingFolder
import com.melleto.screenrecorder.listener.ScreenRecorderListener
import java.io.File
import logging.Logger

/**
 * A survey page that records the screen: the instructions page starts and stops the recording
 * through the ScreenRecorder, the recording is uploaded, and the upload's record is the page's
 * answer. Its page calls are the OAuth capture page's.
 */
class ScreenCaptureFragment : NativeSurveyPageFragment(), BackPressHandler, OAuthCaptureView, ScreenRecorderListener {

    override lateinit var presenter: OAuthCapturePresenter
    private val viewModel: ScreenEventViewModel by viewModels()
    private var surveyPage: SurveyPage? = null
    private var page: Page? = null
    private var instructionsUrl: String? = null
    private var screenRecorder: ScreenRecorder? = null
    private var recording: UploadMedia? = null
    private var projectionResultCode = 0

    override fun getLayoutId(): Int = R.layout.fragment_screen_capture
    override fun getScreenName(): String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.screenEvents().observe(viewLifecycleOwner, eventObserver)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        surveyPage = arguments?.getParcelable("EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES")
        screenRecorder = ScreenRecorder.Builder(requireContext().applicationContext, getString(R.string.app_name))
            .build().apply { setCallbackListener(this@ScreenCaptureFragment) }
        presenter = OAuthCapturePresenterImpl(this, coroutineContext, AppComponent.provideProfileRepository(activity as BaseActivity))
        presenter.loadSurveyPage(surveyRequest(), surveyPage?.pageNum ?: 0)
    }

    private fun surveyRequest() = ProfileSurveyRequest(
        arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME") ?: "survey_category_ref",
        arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE") ?: "basic",
        arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE") ?: "PROFILE_SURVEY"
    )

    private fun primaryColor() = (activity as BaseActivity).requireOnboardingCommunity().colorProperties.primary

    override fun bindClickListeners() {
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener(toolbarListener)
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).setOnClickListener(toolbarListener)
    }

    override fun onRetry() {
        setupToolbar()
    }

    override fun showPage(surveyPage: Page) {
        page = surveyPage
        if ((activity as? SurveyActivity)?.intent?.getBooleanExtra("EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE", false) == true) {
            surveyPage.label?.localizedValue?.let {
                ToolbarHelper.setTitle(requireView().findViewById(ViewIds.tvToolbarTitle), true, it)
            }
        }
        surveyPage.blocks?.firstOrNull()?.screenCapture?.instructions?.instruction?.localizedValue?.let { instructionsUrl = it }
        openInstructions()
    }

    private fun openInstructions(withBackTransition: Boolean = false) {
        val url = instructionsUrl ?: return
        val fragment = ScreenCaptureInstructionsFragment().apply {
            arguments = bundleOf("WEBVIEW_URL" to url, "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor())
        }
        if (withBackTransition) {
            replaceFragment(
                fragment, ScreenCaptureInstructionsFragment::class.java.simpleName, R.id.flScreenCaptureAction,
                fragmentEnter = R.anim.in_from_left, fragmentExit = R.anim.out_to_right,
                fragmentPopEnter = R.anim.in_from_right, fragmentPopExit = R.anim.out_to_left
            )
        } else {
            replaceFragment(fragment, ScreenCaptureInstructionsFragment::class.java.simpleName, R.id.flScreenCaptureAction)
        }
    }

    /** The media projection consent; its answer starts the recording. */
    private fun requestScreenRecording() {
        val manager = requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                projectionResultCode = resultCode
                viewModel.postEvent(ScreenEvent("SHOW_STOP_SCREEN_RECORDING", data))
            } else {
                viewModel.postEvent(ScreenEvent("SHOW_START_SCREEN_RECORDING_PERMISSIONS_DENIED"))
            }
        }
    }

    /** The file the recorder writes: its folder, name and extension. */
    private fun recordedFile(): File? = screenRecorder?.let {
        File(getRecordingFolder(requireContext(), it.getRecordingFolderName()!!), "${it.getRecordingFileName()}.${it.getRecordingFileExtension()}")
    }

    override fun onCompleteListener() {
        val file = recordedFile() ?: return
        val media = Media(0, file.name, file.length(), file.lastModified(), file.parentFile?.name.orEmpty(), Uri.fromFile(file)).apply {
            mediaType = "video"
            deviceFetchablePath = file.absolutePath
        }
        recording = UploadMedia(page?.blocks?.firstOrNull()?.screenCapture?.dataFormat ?: "video", media)
        viewModel.postEvent(ScreenEvent("SHOW_UPLOAD_SCREEN_RECORDING"))
    }

    override fun onCancelled() {
        viewModel.postEvent(ScreenEvent("CANCEL_SCREEN_RECORDING"))
    }

    override fun onErrorListener(reason: String) {
        Logger.d("Screen recording failed: $reason")
        showMessage(R.string.label_screen_recording_failed)
        viewModel.postEvent(ScreenEvent("SHOW_START_SCREEN_RECORDING"))
    }

    private fun openMediaUpload() {
        val media = recording ?: return
        replaceFragment(
            MediaUploadFragment().apply {
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor(),
                    "EXTRA_ARGUMENTS_MEDIA_UPLOAD_CAPTURE_TYPE" to "screen_capture",
                    "EXTRA_ARGUMENTS_DATA" to media
                )
            },
            MediaUploadFragment::class.java.simpleName, R.id.flScreenCaptureAction,
            fragmentEnter = R.anim.in_from_right, fragmentExit = R.anim.out_to_left,
            fragmentPopEnter = R.anim.in_from_left, fragmentPopExit = R.anim.out_to_right
        )
    }

    private fun submitRecording(uploadData: String) {
        page?.blocks?.firstOrNull()?.screenCapture?.id?.let {
            showLoader()
            presenter.submitResponses(listOf(InProcessSurveyResponse(it, listOf(uploadData), false)))
        }
    }

    private val eventObserver: Observer<in ScreenEvent> by lazy {
        EventObserver<WrappedEvent> { event ->
            Logger.d("Received Event $event")
            when (event.type) {
                CaptureContract.navigateUpEventType() -> updateNavigateUpForPage(surveyPage?.pageIndexType ?: -1)
                "REQUEST_SCREEN_RECORDING" -> requestScreenRecording()
                "START_SCREEN_RECORDING" -> screenRecorder?.startRecording(event.data as Intent, projectionResultCode, requireContext())
                "STOP_SCREEN_RECORDING" -> screenRecorder?.stopRecording(requireContext())
                "REQUIRED_PERMISSIONS_DENIED" -> showMessage(R.string.label_screen_recording_permission_denied)
                "HIDE_PROGRESS_BAR" -> hideLoader()
                "UPLOAD_SCREEN_RECORDING" -> openMediaUpload()
                "MEDIA_UPLOAD_PAGE_OPENED" -> {
                    updateNavigateUp()
                    recording?.let { viewModel.postEvent(ScreenEvent("START_MEDIA_UPLOAD", it)) }
                }
                "SHOW_INSTRUCTIONS_PAGE" -> openInstructions(true)
                "MEDIA_UPLOAD_COMPLETED" -> submitRecording(event.data as String)
            }
        }
    }

    override fun requestSurveyPage() {
        presenter.requestSurvey(surveyRequest(), (activity as SurveyActivity).currentPage.pageNum, 1)
    }

    override fun navigateToNextPage(nextSurveyPage: SurveyPage) {
        (activity as SurveyActivity).navigateToPage(nextSurveyPage, 1)
        hideLoader()
    }

    override fun showMessage(resourceMessage: Int) {
        view?.showColoredSnackbar(getString(resourceMessage), primaryColor = primaryColor())
    }

    private val toolbarListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                when (v?.id) {
                    R.id.ivNavigateUp -> (activity as? SurveyActivity)?.onBackPressed()
                    R.id.tvToolbarAction -> (activity as? SurveyActivity)?.showExitConfirmation()
                }
            }
        }
    }

    /** Back from the upload page returns to the instructions; on the instructions it passes on unless this is the first page. */
    override fun interceptBack(): Boolean {
        return when (childFragmentManager.fragments.lastOrNull()?.tag) {
            MediaUploadFragment::class.java.simpleName -> {
                openInstructions(true)
                true
            }
            ScreenCaptureInstructionsFragment::class.java.simpleName -> surveyPage?.pageIndexType != 0
            else -> false
        }
    }

    companion object {
        private const val REQUEST_MEDIA_PROJECTION = 777
    }
}
