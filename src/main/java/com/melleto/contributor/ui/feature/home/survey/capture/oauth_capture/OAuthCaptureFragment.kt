/*
 * Shows one survey page that asks the user to authorize a Twitter account, filling the
 * flOauthCaptureAction container with either an instructions web view or an authorization result,
 * then submitting the granted session as the page's answer. After the activity is created, the
 * presenter loads the page, and showPage stores the first block's data type, instruction URL and
 * logo before showing the instructions. Other screens signal through ScreenEventViewModel events,
 * which eventObserver routes to login, submission, navigate-up updates or a return to the
 * instructions. Login clears any active Twitter session first, and submission later reads the
 * session that login left active in TwitterCore.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture

import android.content.Intent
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
import com.melleto.contributor.data.api.request.TwitterOAuthCaptureData
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.OAuthCaptureResult
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.entity.WrappedEvent
import com.melleto.contributor.domain.contract.CaptureContract
import com.melleto.contributor.ext.withNetworkCheck
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.toJson
import com.melleto.contributor.helper.EventObserver
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.ui.feature.home.survey.base.NativeSurveyPageFragment
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.result.OAuthCaptureResultFragment
import com.melleto.contributor.utils.BackPressHandler
import com.melleto.contributor.utils.ToolbarHelper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import logging.Logger

/**
 * Serves as the OAuthCaptureView the presenter calls back into and as the BackPressHandler the
 * survey asks before handling Back itself.
 */
class OAuthCaptureFragment : NativeSurveyPageFragment(), BackPressHandler, OAuthCaptureView {

    /**
     * Created in onCreate, so it exists before any login; it also receives the login activity
     * result forwarded from onActivityResult so the authorize callback can get its outcome.
     */
    private var twitterClient: TwitterAuthClient? = null

    /**
     * Read from arguments once the activity exists; its pageNum picks the page to load, and its
     * pageIndexType drives navigate-up updates, with -1 used when it is absent.
     */
    private var surveyPage: SurveyPage? = null
    /**
     * Localized instruction text of the first block, used as the web view URL; while it is null,
     * openInstructions does nothing.
     */
    private var instructionsUrl: String? = null
    /**
     * Data type of the first block; while it is null, both authorize callbacks skip showing a
     * result screen.
     */
    private var dataType: String? = null

    /**
     * Last page given to showPage; submitCaptureResponse takes the capture id from its first
     * block.
     */
    private var page: Page? = null

    /**
     * Scoped to this fragment; the observer registered in onViewCreated handles its events, and
     * the offline branch of checkConnectionAndLogin sends into it.
     */
    private val viewModel: ScreenEventViewModel by viewModels()

    override fun getLayoutId(): Int =
        R.layout.fragment_oauth_capture
    override fun getScreenName(): String? =
        null

    /**
     * Assigned in onActivityCreated; as a lateinit property, any use before then throws.
     */
    override lateinit var presenter: OAuthCapturePresenter
    /**
     * Stays empty until showPage finds a logo, and is passed to the result screen unchanged either
     * way.
     */
    private var logoUrl: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        surveyPage = arguments?.getParcelable(
            "EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES"
        )
        // The host activity must be a BaseActivity, because the profile repository is obtained
        // through that cast.
        presenter = OAuthCapturePresenterImpl(
            this, coroutineContext, AppComponent.provideProfileRepository(activity as BaseActivity)
        )
        // Each missing reference argument falls back to a default, so with no arguments at all the
        // request is survey_category_ref, basic, PROFILE_SURVEY for page 0.
        presenter.loadSurveyPage(
            ProfileSurveyRequest(
                arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME")
                    ?: "survey_category_ref",
                arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")
                    ?: "basic",
                arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE")
                    ?: "PROFILE_SURVEY"
            ),
            surveyPage?.pageNum ?: 0
        )
    }

    /**
     * Both toolbar views share one debounced listener, which tells them apart by view id.
     */
    override fun bindClickListeners() {
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener(toolbarListener)
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).setOnClickListener(toolbarListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        twitterClient = TwitterAuthClient()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so events stop reaching the observer once the view is
        // destroyed.
        viewModel.screenEvents()
            .observe(viewLifecycleOwner, eventObserver)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code used by the Twitter login flow
        if (requestCode == 140) {
            twitterClient?.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Each callback builds a result screen only while dataType is set: success passes the user id,
     * token and secret as the result text, while failure passes a retry message marked
     * unsuccessful.
     */
    private fun startTwitterLogin() {
        twitterClient?.authorize(requireActivity(), object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                if (dataType != null) {
                    val captureResult = OAuthCaptureResult(dataType!!, true,
                        "User Id:${result?.data?.userId}\n" +
                                "User Token:${result?.data?.authToken?.token}\n" +
                                "User Secret:${result?.data?.authToken?.secret}")

                    val nextFragment =
                        OAuthCaptureResultFragment::class.java.newInstance().apply {
                            arguments = bundleOf(
                                    "EXTRA_ARGUMENTS_DATA" to captureResult,
                                    "EXTRA_ARGUMENTS_PRIMARY_COLOR" to (this@OAuthCaptureFragment.activity as BaseActivity).
                                    getOnboardingCommunity().colorProperties.primary,
                                    "EXTRA_ARGUMENTS_LOGO_URL" to logoUrl
                                )
                        }
                    // Forward transition, entering from the right; the pop animations play it in
                    // reverse.
                    this@OAuthCaptureFragment.replaceFragment(
                        nextFragment,
                        OAuthCaptureResultFragment::class.java.simpleName,
                        R.id.flOauthCaptureAction,
                        enterAnim = R.anim.in_from_right,
                        exitAnim = R.anim.out_to_left,
                        popEnterAnim = R.anim.in_from_left,
                        popExitAnim = R.anim.out_to_right
                    )
                }
            }

            override fun failure(exception: TwitterException?) {
                if (dataType != null) {
                    val captureResult = OAuthCaptureResult(dataType!!, false,
                        "Unable to authorize your credentials.\nPlease try again")
                    val nextFragment = OAuthCaptureResultFragment::class.java.newInstance().apply {
                        arguments = bundleOf(
                                "EXTRA_ARGUMENTS_DATA" to captureResult,
                                "EXTRA_ARGUMENTS_PRIMARY_COLOR" to (this@OAuthCaptureFragment.activity as BaseActivity).
                                getOnboardingCommunity().colorProperties.primary,
                                "EXTRA_ARGUMENTS_LOGO_URL" to logoUrl
                            )
                    }
                    this@OAuthCaptureFragment.replaceFragment(
                        nextFragment,
                        OAuthCaptureResultFragment::class.java.simpleName,
                        R.id.flOauthCaptureAction,
                        enterAnim = R.anim.in_from_right,
                        exitAnim = R.anim.out_to_left,
                        popEnterAnim = R.anim.in_from_left,
                        popExitAnim = R.anim.out_to_right
                    )
                }
            }
        })
    }

    /**
     * Unlike onActivityCreated, there are no defaults here: each of the three reference strings
     * must be in the arguments or the !! throws, and the host must be a SurveyActivity to supply
     * the current page number.
     */
    override fun requestSurveyPage() {
        presenter.requestSurvey(ProfileSurveyRequest(requireArguments()
            .getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME")!!,
            requireArguments()
                .getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")!!,
            requireArguments()
                .getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE")!!),
            (activity as SurveyActivity).currentPage.pageNum,
            1)
    }

    override fun showPage(surveyPage: Page) {
        page = surveyPage
        // Only block 0 is consulted, so get(0) throws when the block list is empty, and a missing
        // screenCapture leaves dataType null.
        dataType = surveyPage.blocks?.get(0)?.screenCapture?.dataType
        // Evaluates to null when the host is not a SurveyActivity, and the check below treats that
        // as false.
        val showTitle = (activity as? SurveyActivity)?.intent?.getBooleanExtra(
            "EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE", false
        )
        if (showTitle == true) {
            surveyPage.label?.localizedValue?.let {
                requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).apply {
                    ToolbarHelper.setTitle(this, true, it)
                }
            }
        }
        // When the instruction is missing, instructionsUrl keeps whatever value it had before.
        page?.blocks?.get(0)?.screenCapture?.instructions?.instruction?.localizedValue?.let {
            instructionsUrl = it
        }
        page?.blocks?.get(0)?.screenCapture?.dataTypeLogo?.let {
            logoUrl = it
        }
        // The instructions are shown on every page load, without the return animation.
        openInstructions()
    }

    /**
     * With withBackTransition set to true, the instructions slide in from the left as a return, as
     * Back and the back-transition event require. Otherwise replaceFragment is called with no
     * animation arguments.
     */
    private fun openInstructions(
        withBackTransition: Boolean = false
    ) {
        instructionsUrl?.let {
            if (withBackTransition) {
                replaceFragment(
                    OAuthCaptureInstructionsFragment::class.java.newInstance().apply {
                        arguments = bundleOf(
                                "WEBVIEW_URL" to it,
                                "EXTRA_ARGUMENTS_PRIMARY_COLOR" to (this@OAuthCaptureFragment.activity as BaseActivity).
                                getOnboardingCommunity().colorProperties.primary
                            )
                    },
                    OAuthCaptureInstructionsFragment::class.java.simpleName,
                    R.id.flOauthCaptureAction,
                    enterAnim = R.anim.in_from_left,
                    exitAnim = R.anim.out_to_right,
                    popEnterAnim = R.anim.in_from_right,
                    popExitAnim = R.anim.out_to_left
                )
            } else {
                replaceFragment(
                    OAuthCaptureInstructionsFragment::class.java.newInstance().apply {
                        arguments = bundleOf(
                                "WEBVIEW_URL" to it,
                                "EXTRA_ARGUMENTS_PRIMARY_COLOR" to (this@OAuthCaptureFragment.activity as BaseActivity).
                                getOnboardingCommunity().colorProperties.primary
                            )
                    },
                    OAuthCaptureInstructionsFragment::class.java.simpleName,
                    R.id.flOauthCaptureAction
                )
            }

        }
    }

    /**
     * Called once a submission has moved on, which is why it hides the loader that
     * submitCaptureResponse showed.
     */
    override fun navigateToNextPage(nextSurveyPage: SurveyPage) {
        (activity as SurveyActivity).navigateToPage(nextSurveyPage, 1)
        hideLoader()
    }

    /**
     * Shows the snackbar only while the view exists, tinted with the community's primary color.
     */
    override fun showMessage(resourceMessage: Int) {
        view?.showSnackbar(getString(resourceMessage),
            color = (activity as BaseActivity).getOnboardingCommunity().
            colorProperties.primary)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clearing the active session before authorizing means the session read later by
     * submitCaptureResponse is the one created by this login.
     */
    private fun logoutTwitterSession() {
        if (TwitterCore.getInstance().sessionManager.activeSession != null) {
            TwitterCore.getInstance().sessionManager.clearActiveSession()
        }
    }

    override fun onRetry() {
        setupToolbar()
    }

    /**
     * Runs only when block 0 has a capture id. It wraps the active session's user id, token and
     * secret as one JSON answer for that id, then shows the loader until navigateToNextPage hides
     * it.
     */
    private fun submitCaptureResponse() {
        page?.blocks?.get(0)?.screenCapture?.id?.let {
            val session = TwitterCore.getInstance().sessionManager.activeSession
            val captureData = toJson(
                TwitterOAuthCaptureData(session.userId.toString(),
                    session.authToken.token,
                    session.authToken.secret)
            )
            val response = InProcessSurveyResponse(it, listOf(captureData), false)
            showLoader()
            presenter.submitResponses(listOf(response))
        }
    }

    /**
     * Created lazily on first use in onViewCreated; event types not listed here are ignored.
     */
    private val eventObserver: Observer<in ScreenEvent> by lazy {
        EventObserver<WrappedEvent> { wrapper ->
            Logger.d("Received Event $wrapper")
            when (wrapper.type) {
                // Navigate-up is adjusted for this page's index type, using -1 when the page
                // attributes are absent.
                CaptureContract.navigateUpEventType() -> updateNavigateUpForPage(
                    surveyPage?.pageIndexType ?: -1
                )
                "AUTHORIZATION_RESULT_PAGE_OPENED" -> updateNavigateUp()
                // Returns from the result screen to the instructions with the return animation.
                CaptureContract.backTransitionEventType() -> openInstructions(true)
                "START_TWITTER_LOGIN" -> checkConnectionAndLogin()
                "SUBMIT_CAPTURE_RESPONSE" -> submitCaptureResponse()
            }
        }
    }

    /**
     * When online, any old session is cleared and login starts; when offline, the user sees the
     * offline message and SHOW_START_OAUTH_ACTION is sent, so the start action can be offered
     * again.
     */
    private fun checkConnectionAndLogin() {
        withNetworkCheck(
            {
                logoutTwitterSession()
                startTwitterLogin()
            },
            {
                showMessage(R.string.message_offline_network)
                viewModel.sendEvent(
                    ScreenEvent("SHOW_START_OAUTH_ACTION")
                )
            }
        )

    }

    private val toolbarListener by lazy {
        // Clicks within 1000 ms of the previous one are dropped, so a double tap cannot trigger
        // Back or the exit prompt twice.
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                super.onDebouncedClick(v)
                when (v?.id) {
                    // Uses as?, so nothing happens when the host is not a SurveyActivity.
                    R.id.ivNavigateUp -> (activity as? SurveyActivity)?.onBackPressed()
                    R.id.tvToolbarAction -> (activity as? SurveyActivity)?.showExitConfirmation()
                }
            }
        }
    }

    /**
     * Returning true consumes Back here; returning false lets the survey handle it.
     */
    override fun interceptBack(): Boolean {
        return onBackPressHandled()
    }

    private fun onBackPressHandled(): Boolean {
        var isBackPressHandled = true
        // With no child fragment attached, Back passes on to the activity. Otherwise the
        // tag of the topmost child decides what Back does.
        val fragment = childFragmentManager.fragments.lastOrNull()
        when (fragment?.tag) {
            // On the result screen, Back goes back to the instructions and restores the page's
            // navigate-up state, so the survey never sees this press.
            OAuthCaptureResultFragment::class.java.simpleName -> {
                openInstructions(true)
                updateNavigateUpForPage(surveyPage?.pageIndexType ?: -1)
            }
            OAuthCaptureInstructionsFragment::class.java.simpleName -> {
                // On the instructions Back passes on to the survey, which goes a page back or asks
                // to leave.
                isBackPressHandled = false
            }
            else -> {
                isBackPressHandled = false
            }
        }
        return isBackPressHandled
    }

}
