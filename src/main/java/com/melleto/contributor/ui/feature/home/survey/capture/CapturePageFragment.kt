/*
 * Base for survey pages that capture media and upload it, with child fragments shown in
 * containerId. In onActivityCreated an OAuthCapturePresenterImpl loads the page. showPage keeps it
 * and opens the instructions named by its first block, and subclasses fill captured and call
 * openMediaUpload. Events from the fragment's ScreenEventViewModel route the flow. Opening the
 * upload page starts uploading captured, and a finished upload is saved as the capture block's
 * answer. Once saved, the next page is requested and opened. Events not handled here go to the
 * subclass's onCaptureEvent.
 */
package com.melleto.contributor.ui.feature.home.survey.capture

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
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.entity.UploadMedia
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.domain.contract.CaptureContract
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.ext.showSnackbar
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
import logging.Logger

/**
 * A survey page that captures a file and uploads it: the page's instructions open in
 * [containerId], the captured [captured] file is uploaded on the MediaUploadFragment, and the
 * upload's record is the page's answer. Its page calls are the OAuth capture page's.
 */
abstract class CapturePageFragment : NativeSurveyPageFragment(), BackPressHandler, OAuthCaptureView {

    /**
     * Assigned in onActivityCreated. Any use before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: OAuthCapturePresenter
    /**
     * Events sent here by this class and its subclasses reach eventObserver once the view is
     * created.
     */
    protected val viewModel: ScreenEventViewModel by viewModels()
    /**
     * Read from the arguments. Its pageNum picks the page to load and its pageIndexType sets the
     * navigate-up state.
     */
    private var surveyPage: SurveyPage? = null
    /**
     * Set by showPage. Its first block supplies the instructions url, the capture id used by
     * submitUpload and, in ScreenCaptureFragment, the data format.
     */
    protected var page: Page? = null
    /**
     * Null makes openInstructions do nothing. A page without an instruction leaves the previous
     * url in place.
     */
    private var instructionsUrl: String? = null
    /**
     * Set by subclasses once a capture finishes. While null, openMediaUpload does nothing and
     * START_MEDIA_UPLOAD is never sent.
     */
    protected var captured: UploadMedia? = null
    /**
     * Lazy because the activity is needed to build it and exists only once the fragment is
     * attached. Its first use is in onActivityCreated.
     */
    protected val repository by lazy { AppComponent.provideProfileRepository(activity as BaseActivity) }

    protected abstract val containerId: Int

    protected abstract fun instructionsFragment(): CaptureInstructionsFragment

    /** The events only this page handles. */
    protected abstract fun onCaptureEvent(event: WrappedEvent)

    override fun getScreenName(): String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so events stop arriving once the view is destroyed.
        viewModel.screenEvents().observe(viewLifecycleOwner, eventObserver)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without page attributes, page 0 is loaded.
        surveyPage = arguments?.getParcelable("EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES")
        presenter = OAuthCapturePresenterImpl(this, coroutineContext, repository)
        presenter.loadSurveyPage(surveyRequest(), surveyPage?.pageNum ?: 0)
    }

    /**
     * Rebuilt from the arguments on every call. A missing argument falls back to
     * "survey_category_ref", "basic" or "PROFILE_SURVEY".
     */
    private fun surveyRequest() = ProfileSurveyRequest(
        arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME") ?: "survey_category_ref",
        arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE") ?: "basic",
        arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE") ?: "PROFILE_SURVEY"
    )

    protected fun primaryColor() = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary

    override fun bindClickListeners() {
        // The presenter calls this only after a page loads, so the toolbar does not respond before
        // then.
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener(toolbarListener)
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).setOnClickListener(toolbarListener)
    }

    /**
     * The presenter calls this at the start of every page load, and here it only sets the toolbar
     * up again.
     */
    override fun onRetry() {
        setupToolbar()
    }

    override fun showPage(surveyPage: Page) {
        page = surveyPage
        // The title is set only when the host is a SurveyActivity whose intent asks for it.
        if ((activity as? SurveyActivity)?.intent?.getBooleanExtra("EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE", false) == true) {
            surveyPage.label?.localizedValue?.let {
                ToolbarHelper.setTitle(requireView().findViewById(ViewIds.tvToolbarTitle), true, it)
            }
        }
        // Only the first block is read. When it has no instruction, the url from an earlier page
        // stays and is opened again.
        surveyPage.blocks?.firstOrNull()?.screenCapture?.instructions?.instruction?.localizedValue?.let { instructionsUrl = it }
        openInstructions()
    }

    private fun openInstructions(withBackTransition: Boolean = false) {
        val url = instructionsUrl ?: return
        val fragment = instructionsFragment().apply {
            arguments = bundleOf("WEBVIEW_URL" to url, "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor())
        }
        // The back transition slides the instructions in from the left, the reverse of the upload
        // page's entry.
        if (withBackTransition) {
            replaceFragment(
                fragment, fragment.javaClass.simpleName, containerId,
                enterAnim = R.anim.in_from_left, exitAnim = R.anim.out_to_right,
                popEnterAnim = R.anim.in_from_right, popExitAnim = R.anim.out_to_left
            )
        } else {
            replaceFragment(fragment, fragment.javaClass.simpleName, containerId)
        }
    }

    /** Opens the upload of [captured] as a [captureType] capture, with [extras] for the upload page. */
    protected fun openMediaUpload(captureType: String, vararg extras: Pair<String, Any?>) {
        val media = captured ?: return
        replaceFragment(
            MediaUploadFragment().apply {
                // The extras are spread after the fixed keys, so an extra with the same key
                // replaces the fixed value.
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor(),
                    "EXTRA_ARGUMENTS_MEDIA_UPLOAD_CAPTURE_TYPE" to captureType,
                    "EXTRA_ARGUMENTS_DATA" to media,
                    *extras
                )
            },
            MediaUploadFragment::class.java.simpleName, containerId,
            enterAnim = R.anim.in_from_right, exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left, popExitAnim = R.anim.out_to_right
        )
    }

    /** The upload's record becomes the answer of the page's capture block. */
    private fun submitUpload(uploadData: String) {
        // If the page, block, capture or id is missing, nothing is submitted and no loader is
        // shown. Otherwise the loader stays until navigateToNextPage or showMessage hides it.
        page?.blocks?.firstOrNull()?.screenCapture?.id?.let {
            showLoader()
            presenter.submitResponses(listOf(InProcessSurveyResponse(it, listOf(uploadData), false)))
        }
    }

    /**
     * Lazy, so the single observer instance is created on first use in onViewCreated.
     */
    private val eventObserver: Observer<in ScreenEvent> by lazy {
        EventObserver<WrappedEvent> { event ->
            Logger.d("Received Event $event")
            when (event.type) {
                // Without page attributes, -1 is passed.
                CaptureContract.navigateUpEventType() -> updateNavigateUpForPage(surveyPage?.pageIndexType ?: -1)
                "MEDIA_UPLOAD_PAGE_OPENED" -> {
                    updateNavigateUp()
                    // Tells the newly opened upload page which media to upload. If captured is
                    // null, the page stays open without starting.
                    captured?.let { viewModel.sendEvent(ScreenEvent("START_MEDIA_UPLOAD", it)) }
                }
                "SHOW_INSTRUCTIONS_PAGE" -> openInstructions(true)
                "MEDIA_UPLOAD_COMPLETED" -> submitUpload(event.data as String)
                else -> onCaptureEvent(event)
            }
        }
    }

    override fun requestSurveyPage() {
        // Asks for the page after the activity's current page, direction 1, once the capture
        // answer is saved.
        presenter.requestSurvey(surveyRequest(), (activity as SurveyActivity).currentPage.pageNum, 1)
    }

    /**
     * Moves the activity forward and clears the loader shown by submitUpload.
     */
    override fun navigateToNextPage(nextSurveyPage: SurveyPage) {
        (activity as SurveyActivity).navigateToPage(nextSurveyPage, 1)
        hideLoader()
    }

    override fun showMessage(resourceMessage: Int) {
        // Hides the loader so that a failed load or save does not leave it spinning.
        hideLoader()
        view?.showSnackbar(getString(resourceMessage), color = primaryColor())
    }

    private val toolbarListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                // Both toolbar views share this listener. The up arrow goes to the activity's back
                // handling, and the action opens its exit confirmation.
                when (v?.id) {
                    R.id.ivNavigateUp -> (activity as? SurveyActivity)?.onBackPressed()
                    R.id.tvToolbarAction -> (activity as? SurveyActivity)?.showExitConfirmation()
                }
            }
        }
    }

    /** Back from the upload page returns to the instructions; on the instructions it passes on to the survey. */
    override fun interceptBack(): Boolean {
        // Only the topmost child counts. It is matched against the tag that openMediaUpload passes
        // to replaceFragment.
        val shown = childFragmentManager.fragments.lastOrNull()
        return when {
            shown?.tag == MediaUploadFragment::class.java.simpleName -> {
                openInstructions(true)
                true
            }
            else -> false
        }
    }
}
