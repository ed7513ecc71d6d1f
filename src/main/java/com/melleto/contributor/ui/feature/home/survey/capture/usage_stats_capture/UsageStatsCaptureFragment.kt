package com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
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
import com.melleto.contributor.data.entity.AppUsageStatsRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.entity.UploadMedia
import com.melleto.contributor.data.entity.UsageStatsInterval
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
import java.util.concurrent.TimeUnit
import logging.Logger

/**
 * A survey page that sends the device's app usage: the instructions page starts the capture, the
 * usage of the last week is read from UsageStatsManager into a file, the file is uploaded, and the
 * upload's record is the page's answer.
 */
class UsageStatsCaptureFragment : NativeSurveyPageFragment(), BackPressHandler, OAuthCaptureView, UsageStatsView {

    override lateinit var presenter: OAuthCapturePresenter
    private lateinit var usageStatsPresenter: UsageStatsPresenter
    private val viewModel: ScreenEventViewModel by viewModels()
    private var surveyPage: SurveyPage? = null
    private var page: Page? = null
    private var instructionsUrl: String? = null
    private var usageStats: UploadMedia? = null

    override fun getLayoutId(): Int = R.layout.fragment_usage_stats_capture
    override fun getScreenName(): String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.screenEvents().observe(viewLifecycleOwner, eventObserver)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        surveyPage = arguments?.getParcelable("EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES")
        val repository = AppComponent.provideProfileRepository(activity as BaseActivity)
        presenter = OAuthCapturePresenterImpl(this, coroutineContext, repository)
        usageStatsPresenter = UsageStatsPresenterImpl(this, coroutineContext, repository)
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
        val fragment = AppsUsageCaptureInstructionsFragment().apply {
            arguments = bundleOf("WEBVIEW_URL" to url, "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor())
        }
        if (withBackTransition) {
            replaceFragment(
                fragment, AppsUsageCaptureInstructionsFragment::class.java.simpleName, R.id.flUsageStatsCaptureAction,
                fragmentEnter = R.anim.in_from_left, fragmentExit = R.anim.out_to_right,
                fragmentPopEnter = R.anim.in_from_right, fragmentPopExit = R.anim.out_to_left
            )
        } else {
            replaceFragment(fragment, AppsUsageCaptureInstructionsFragment::class.java.simpleName, R.id.flUsageStatsCaptureAction)
        }
    }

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
            viewModel.postEvent(ScreenEvent("SHOW_START_USAGE_CAPTURE_ACTION"))
            return
        }
        showLoader()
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
        usageStats = UploadMedia(page?.blocks?.firstOrNull()?.screenCapture?.dataFormat ?: "json", usageStatsFile)
        replaceFragment(
            MediaUploadFragment().apply {
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor(),
                    "EXTRA_ARGUMENTS_MEDIA_UPLOAD_CAPTURE_TYPE" to "android_app_usage_capture",
                    "EXTRA_ARGUMENTS_ADDITIONAL_ACTION" to "UPLOAD_USAGE_STATS",
                    "EXTRA_ARGUMENTS_DATA" to usageStats
                )
            },
            MediaUploadFragment::class.java.simpleName, R.id.flUsageStatsCaptureAction,
            fragmentEnter = R.anim.in_from_right, fragmentExit = R.anim.out_to_left,
            fragmentPopEnter = R.anim.in_from_left, fragmentPopExit = R.anim.out_to_right
        )
    }

    private fun submitUsageStats(uploadData: String) {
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
                "START_APPS_USAGE_CAPTURE" -> startUsageCapture()
                "MEDIA_UPLOAD_PAGE_OPENED" -> {
                    updateNavigateUp()
                    usageStats?.let { viewModel.postEvent(ScreenEvent("START_MEDIA_UPLOAD", it)) }
                }
                "SHOW_INSTRUCTIONS_PAGE" -> openInstructions(true)
                "MEDIA_UPLOAD_COMPLETED" -> submitUsageStats(event.data as String)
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
        hideLoader()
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
            AppsUsageCaptureInstructionsFragment::class.java.simpleName -> surveyPage?.pageIndexType != 0
            else -> false
        }
    }
}
