/*
 * Runs a multi-page survey flow. It reads a bundle type and survey reference attributes from the
 * launching intent, asks SurveyPresenter to start or save the survey, and then shows one fragment
 * per page as SurveyView callbacks arrive. The intent extras are the shared state that every step
 * reads again. The bundle type ("OFFER_RESPONSE", "PROFILE_SURVEY", "WP_SURVEY" or
 * "EMBEDDED_SURVEY") picks the branch taken at completion, back press, exit and tracking.
 * currentPage records the page last added and drives back-press handling. The flow ends in one of
 * two ways: it launches a completion or exit-job activity and relays that activity's result, or it
 * sets a numeric result code with the original data extra and finishes.
 */
package com.melleto.contributor.ui.feature.home.survey

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import com.google.gson.JsonObject
import com.melleto.contributor.AppComponent
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.StartNativeProfileSurveyRequest
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.findFragment
import com.melleto.contributor.ext.fromJson
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.utils.OneShotService
import com.melleto.contributor.ext.loadUrl
import com.melleto.contributor.ext.whenTrue
import com.melleto.contributor.ext.showErrorDialog
import com.melleto.contributor.ext.showExitConfirmDialog
import com.melleto.contributor.ext.showTwoButtonDialog
import com.melleto.contributor.ext.toJson
import com.melleto.contributor.ext.trackEvent
import com.melleto.contributor.helper.view.listener.SuccessActionListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.exit_job.ExitJobActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCaptureFragment
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.ScreenCaptureFragment
import com.melleto.contributor.ui.feature.home.survey.capture.usage_stats_capture.UsageStatsCaptureFragment
import com.melleto.contributor.ui.feature.home.survey.question.QuestionFragment
import com.melleto.contributor.ui.feature.home.survey.sucess.SurveyCompletedFragment
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.BackPressHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import logging.Logger

class SurveyActivity : BaseActivity(), SurveyView {

    /**
     * Assigned in onCreate before startIfRequested runs, because starting a survey calls into it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: SurveyPresenter
    /**
     * Set only by showSurveyCompletedFragment; no other method reads it.
     */
    private lateinit var surveyCompletedFragment: SurveyCompletedFragment
    /**
     * Holds whichever confirmation dialog showExitDialog or showExitConfirmation built last.
     * onTerminated checks it, so a container-side termination only finishes the activity while
     * this dialog is still showing.
     */
    private var exitDialog: AlertDialog? = null

    override fun getLayoutResId() = R.layout.activity_survey
    override fun getContainerResId() = R.id.rlSurveyContainer
    override fun getHostContext() = this
    override fun getScreenName(): String? =
        null

    /**
     * Replaced by navigateToPage after each page fragment is added. Until then, back presses are
     * judged against this initial value.
     */
    var currentPage = SurveyPage(-1, -1, "Invalid")
        private set
    /**
     * Filled by onSurveyCompleted and read by openJobCompletion. If completion routing runs while
     * it is still null, the job completion intent simply carries no survey-type extra.
     */
    private var completeResponse: SurveyCompleteResponse? = null
    /**
     * Overwritten in onCreate from the onboarding community colours. Dialogs convert it with
     * toColorInt, which throws IllegalArgumentException for a string it cannot parse, so the value
     * must stay in a parseable colour format.
     */
    private var primaryColor = "#5D38FA"
    /**
     * Parent Job for the context handed to the presenter, so coroutines launched there are its
     * children and run on the main dispatcher.
     */
    private val scope2 = Job()
    override val coroutineContext: CoroutineContext
        get() = scope2.plus(Dispatchers.Main)

    override fun onContentReceived(content: String) {
    }

    /**
     * The order of steps matters: the colour is applied first, the presenter is built with this
     * activity as its view and with the coroutine context, and only then may startIfRequested call
     * the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyPrimaryColor()

        val appComponent = AppComponent
        presenter = SurveyPresenterImpl(
            this,
            coroutineContext,
            appComponent.provideProfileRepository(this),
            AnalyticsManager.get(this),
        )

        startIfRequested()
    }

    /**
     * Routes the end of the survey by bundle type after hiding the loader and recording the
     * analytics event. Offers go to job completion, profile and WP surveys show the in-activity
     * success fragment, and embedded surveys open JobCompletionActivity directly. Any other bundle
     * type is tracked and then left alone.
     */
    override fun onSurveyStart() {
        onHideLoading()
        trackJobCompletion()
        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "OFFER_RESPONSE" -> openJobCompletion()
            "PROFILE_SURVEY",
            "WP_SURVEY",
            -> showSurveyCompletedFragment()
            "EMBEDDED_SURVEY" -> {
                val jobCompletionIntent = Intent(this, JobCompletionActivity::class.java).apply {
                    // Embedded surveys send a freshly built completed response rather than
                    // completeResponse, so this branch does not depend on onSurveyCompleted having
                    // run.
                    putExtra("EXTRA_ARGUMENTS_SURVEY_TYPE", SurveyCompleteResponse("completed", "", true))
                    putExtra(
                        "EXTRA_ARGUMENTS_DATA",
                        this@SurveyActivity.intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"),
                    )
                }
                // Request code 110: a result of 200 from this activity makes onActivityResult
                // finish this one with 200 as well.
                startActivityForResult(jobCompletionIntent, 110, null)
            }
        }
    }

    /**
     * Keeps the response for openJobCompletion, then submits only for two sample request types.
     * For example, "workshop-survey" is submitted as "WORKSHOP_SURVEY" and "profile" as
     * "PROFILE_SURVEY". Any other type, or a missing offer extra, yields null and nothing is
     * submitted.
     */
    override fun onSurveyCompleted(surveyOfferCompleteResponse: SurveyCompleteResponse) {
        completeResponse = surveyOfferCompleteResponse
        val type = when (intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.sampleRequestType) {
            "workshop-survey" -> "WORKSHOP_SURVEY"
            "profile" -> "PROFILE_SURVEY"
            else -> null
        }
        if (type != null) {
            // Kotlin's toString on a missing string extra gives the text "null", so absent
            // reference attributes reach the request as that text and do not fail here.
            presenter.submitSurvey(
                type,
                ProfileSurveyRequest(
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME").toString(),
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE").toString(),
                ),
            )
        }
    }

    /**
     * super is never called, so the default back behaviour never happens here. The top fragment or
     * one of the page-index branches below must act, or the press is ignored.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        val currentFragment = fragments.lastOrNull()
        // The most recently added fragment gets the back press first; the page-index rules below
        // run only when it does not consume it.
        val handled = (currentFragment as? BackPressHandler)?.interceptBack() ?: false

        if (!handled) {
            // Only index types 0, 10 and 3 react. Index 0 asks to exit, 10 (the same value
            // navigateToPage treats as completion) just finishes, and 3 saves through the
            // presenter with the current page. Any other value ignores the press.
            when (currentPage.pageIndexType) {
                0 -> showExitConfirmation()
                10 -> {
                    finish()
                }
                3 -> {
                    presenter.saveAndNavigate(
                        ProfileSurveyRequest(
                            intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME").toString(),
                            intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                            intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE").toString(),
                        ),
                        currentPage,
                    )
                }
            }
        }
    }

    override fun onNextPage(surveyPage: SurveyPage) = navigateToPage(surveyPage, 1)

    override fun onPreviousPage(surveyPage: SurveyPage) = navigateToPage(surveyPage, -1)

    override fun onTerminated(
        terminationPerformedFromContainer: Boolean,
        completedSuccessfully: Boolean,
    ) {
        // A termination started from the container only acts if the exit dialog is still on screen
        // and the activity is not already finishing. Otherwise the call does nothing, which keeps
        // a late callback from finishing twice.
        if (terminationPerformedFromContainer) {
            exitDialog?.let { dialog ->
                if (dialog.isShowing && !isFinishing) {
                    exitDialog?.dismiss()
                    if (completedSuccessfully) {
                        // 203 marks a successful termination and 204 a failed one. Both also carry
                        // the original data extra back to the caller through finishWithResult.
                        finishWithResult(203)
                    } else {
                        finishWithResult(204)
                    }
                    // Cleared so that a second container termination finds no dialog and does
                    // nothing.
                    exitDialog = null
                }
            }
        } else {
            if (completedSuccessfully) {
                finishWithResult(203)
            } else {
                finishWithResult(204)
            }
        }
    }

    override fun onSurveyClosed() = Unit

    /**
     * Only the "basic" category shows an error, which finishes the activity when dismissed.
     * Failures for every other category are silent here.
     */
    override fun onProfileSaveError(surveyRefCategory: String) {
        if (surveyRefCategory == "basic") {
            showErrorDialog(R.string.error_save_basic_profile) { finish() }
        }
    }

    override fun onShowLoading() = setLoadingVisible(true)

    override fun onHideLoading() = setLoadingVisible(false)

    /**
     * Maps child results onto this activity's own result. Job completion (110 or 103) returning
     * 200 finishes with 200. The exit job (211) returning 203 finishes with 203. Request 140 is
     * passed on to the OAuth capture fragment, looked up by its class simple name. Any other
     * combination is ignored.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 110 && resultCode == 200) ||
            (
                requestCode == 103 &&
                    resultCode == 200
            )
        ) {
            finishWithResult(200)
        } else if (resultCode == 203 && requestCode == 211) {
            finishWithResult(203)
        } else if (requestCode == 140) {
            val fragment = findFragment(OAuthCaptureFragment::class.java.simpleName)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Runs before any dialog or the success fragment reads primaryColor, so the default is used
     * only if this fails to replace it.
     */
    private fun applyPrimaryColor() {
        primaryColor = getOnboardingCommunity().colorProperties.primary
    }

    /**
     * Maps a page's pageType onto the fragment that renders it, and each fragment gets the same
     * argument bundle from surveyArgs. An unknown pageType gives null, and navigateToPage then
     * adds nothing and leaves currentPage unchanged.
     */
    private fun createFragment(surveyPage: SurveyPage): BaseFragment? =
        when (surveyPage.pageType) {
            "screen_capture" -> {
                ScreenCaptureFragment().apply {
                    arguments = surveyArgs(surveyPage)
                }
            }
            "question" -> {
                QuestionFragment().apply {
                    arguments = surveyArgs(surveyPage)
                }
            }
            "android_app_usage_capture" -> {
                UsageStatsCaptureFragment().apply {
                    arguments = surveyArgs(surveyPage)
                }
            }

            "oauth_capture" -> {
                OAuthCaptureFragment().apply {
                    arguments = surveyArgs(surveyPage)
                }
            }

            else -> null
        }

    /**
     * An index type of 10 means the survey has ended, so the completion path runs instead of
     * adding a page. Otherwise direction 1 slides the new page in from the right and -1 slides it
     * in from the left, with the pop animations mirrored so popping reverses the motion.
     */
    fun navigateToPage(
        surveyPage: SurveyPage,
        surveyPageTraversalDirectionTypeDefs: Int,
    ) {
        if (surveyPage.pageIndexType == 10) {
            handleSurveyCompleted(surveyPage)
        } else {
            createFragment(surveyPage)?.let { fragment ->
                when (surveyPageTraversalDirectionTypeDefs) {
                    1 -> {
                        // The tag joins the string form of the page being left with the target
                        // pageNum. The same target page reached from two different pages therefore
                        // gets two distinct tags.
                        addFragment(
                            fragment,
                            QuestionFragment::class.java.simpleName + "_" + currentPage + "_" +
                                QuestionFragment::class.java.simpleName + "_" + surveyPage.pageNum +
                                "_TAG",
                            R.id.rlSurveyContainer,
                            enterAnim = R.anim.in_from_right,
                            exitAnim = R.anim.out_to_left,
                            popEnterAnim = R.anim.in_from_left,
                            popExitAnim = R.anim.out_to_right,
                        )
                    }

                    -1 -> {
                        addFragment(
                            fragment,
                            QuestionFragment::class.java.simpleName + "_" + currentPage + "_" +
                                QuestionFragment::class.java.simpleName + "_" +
                                surveyPage.pageNum + "_TAG",
                            R.id.rlSurveyContainer,
                            enterAnim = R.anim.in_from_left,
                            exitAnim = R.anim.out_to_right,
                            popEnterAnim = R.anim.in_from_right,
                            popExitAnim = R.anim.out_to_left,
                        )
                    }
                }
                // Updated only after the fragment is added, because the tag above must still see
                // the page being left.
                currentPage = surveyPage
            }
        }
    }

    /**
     * The reference value, when present, is handed to loadUrl before the success fragment is
     * built. The fragment is themed with primaryColor and given fixed title, message and action
     * strings.
     */
    private fun showSurveyCompletedFragment() {
        intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")?.let { loadUrl(it) }

        surveyCompletedFragment =
            SurveyCompletedFragment().apply {
                arguments =
                    bundleOf(
                        "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor,
                        "EXTRA_ARGUMENTS_SUCCESS_TITLE" to this@SurveyActivity.getString(R.string.label_profile_survey_completion_title),
                        "EXTRA_ARGUMENTS_SUCCESS_MESSAGE" to this@SurveyActivity.getString(R.string.label_job_completion_internal_earning_gt_zero),
                        "EXTRA_ARGUMENTS_SUCCESS_ACTION" to this@SurveyActivity.getString(R.string.label_continue),
                    )
            }

        // The listener is attached before the fragment is added, so the action is wired when it
        // first shows. Pressing it sets the result for the bundle type and then finishes.
        surveyCompletedFragment.setSuccessActionListener(
            object : SuccessActionListener {
                override fun onResult(resultData: Any?) {
                    val resultIntent = Intent()
                    applyBundleResult(resultIntent)
                    finish()
                }
            },
        )

        addFragment(
            surveyCompletedFragment,
            QuestionFragment::class.java.simpleName + "_" + SurveyCompletedFragment::class.java.simpleName +
                "_TAG",
            R.id.rlSurveyContainer,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right,
        )
    }

    /**
     * Offers complete through their callback URL, while the three survey bundle types submit
     * through the presenter. An unknown bundle type does nothing when the last page is reached.
     */
    private fun handleSurveyCompleted(surveyPage: SurveyPage) {
        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "OFFER_RESPONSE" -> notifyOfferCompleted(surveyPage)
            "PROFILE_SURVEY",
            "WP_SURVEY",
            "EMBEDDED_SURVEY",
            -> notifySurveyEntryCompleted()
        }
    }

    /**
     * The bundle type itself is sent as the survey type. For example, "WP_SURVEY" is submitted as
     * "WP_SURVEY", unlike onSurveyCompleted, which maps sample request types.
     */
    private fun notifySurveyEntryCompleted() =
        presenter.submitSurvey(
            intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE").toString(),
            ProfileSurveyRequest(
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME").toString(),
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE").toString(),
            ),
        )

    private fun notifyOfferCompleted(surveyPage: SurveyPage) {
        // Appends srid and cid to the offer's completion callback URL. A callback base B with
        // sample request 42 and stored user 7 becomes B?srid=42&cid=7. With no stored user_id, cid
        // becomes -1.
        val completeUrl =
            Uri
                .parse(intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.completedCallbackUrl)
                .buildUpon()
                .appendQueryParameter("srid", intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.sampleRequestId.toString())
                .appendQueryParameter(
                    "cid",
                    AppPreferences
                        .getSharedPreferences()
                        .getInt("user_id", -1)
                        .toString(),
                ).toString()
        // The flag is true only when the last page was a question or OAuth capture page. The `!!`
        // throws if the offer extra or its sampleRequestType is missing.
        presenter.completeOffer(
            intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.sampleRequestType!!,
            surveyPage.pageType == "question" ||
                surveyPage.pageType == "oauth_capture",
            completeUrl,
        )
    }

    /**
     * WP surveys return result 202 with the reference value. Profile surveys return 201 with a
     * StartNativeProfileSurveyRequest built from that value and the already-completed flag, which
     * defaults to false. Other bundle types set nothing, so the caller receives Android's default
     * cancelled result.
     */
    private fun applyBundleResult(resultIntent: Intent) {
        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "WP_SURVEY" -> {
                resultIntent.putExtra(
                    "EXTRA_ARGUMENTS_DATA",
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE"),
                )
                setResult(202, resultIntent)
            }
            "PROFILE_SURVEY" -> {
                resultIntent.putExtra(
                    "EXTRA_ARGUMENTS_DATA",
                    StartNativeProfileSurveyRequest(
                        intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                        intent.getBooleanExtra(
                            "EXTRA_ARGUMENTS_SURVEY_ALREADY_COMPLETED",
                            false,
                        ),
                    ),
                )
                setResult(201, resultIntent)
            }
        }
    }

    /**
     * Missing reference extras become the text "null" in the request, in the same way as the other
     * request builders here.
     */
    private fun startProfileSurvey() =
        presenter.saveProfileSurvey(
            ProfileSurveyRequest(
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME").toString(),
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE").toString(),
            ),
        )

    /**
     * Starts nothing unless the bundle type, reference name and reference value extras are all
     * present. The bundle type must be one of the four known values and the action extra must be
     * exactly "START". The reference type extra is not checked.
     */
    private fun startIfRequested() {
        val hasBundle = intent.containsExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")
        val hasRefName = intent.containsExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME")
        val hasRefValue = intent.containsExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")

        if (!hasBundle || !hasRefValue || !hasRefName) return

        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "OFFER_RESPONSE",
            "EMBEDDED_SURVEY",
            "PROFILE_SURVEY",
            "WP_SURVEY",
            -> {
                if (intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_ACTION") == "START") {
                    startProfileSurvey()
                }
            }
        }
    }

    /**
     * Every page fragment receives the three reference attributes and its own SurveyPage. It also
     * gets the show-title flag, which defaults to false, and the offer's sampleRequestType as a
     * string, which is "null" when there is no offer extra.
     */
    private fun surveyArgs(surveyPage: SurveyPage): Bundle =
        bundleOf(
            "EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME" to
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME").toString(),
            "EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE" to
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
            "EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE" to
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE").toString(),
            "EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES" to surveyPage,
            "EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE" to
                intent.getBooleanExtra("EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE", false),
            "sampleRequestType" to
                intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.sampleRequestType.toString(),
        )

    /**
     * Builds the three-action exit dialog used for offers. In argument order, the first action
     * restarts HomeActivity in a cleared task, the second opens the exit-job screen for a result,
     * and the third only dismisses.
     */
    private fun showExitDialog() {
        exitDialog =
            hostContext?.showExitConfirmDialog(
                R.string.label_exit_profile_survey_title,
                R.string.i_ll_finish_this_job_later,
                R.string.i_want_to_quit_this_job,
                R.string.close,
                primaryColor.toColorInt(),
                {
                    exitDialog?.dismiss()
                    val homeIntent = Intent(this, HomeActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so
                    // going back does not return to the survey.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(homeIntent)
                },
                {
                    exitDialog?.dismiss()
                    launchExitJob()
                },
                {
                    exitDialog?.dismiss()
                },
            )
    }

    /**
     * Offers get the three-action dialog. The other survey bundle types get an OK/Cancel dialog
     * whose OK runs handleTermination and whose cancel action is null. An unrecognised bundle type
     * only logs.
     */
    fun showExitConfirmation() {
        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "OFFER_RESPONSE" -> showExitDialog()
            "PROFILE_SURVEY",
            "WP_SURVEY",
            "EMBEDDED_SURVEY",
            -> {
                exitDialog =
                    hostContext.showTwoButtonDialog(
                        R.string.label_exit_profile_survey_title,
                        getString(R.string.label_exit_profile_survey_message),
                        android.R.string.ok,
                        android.R.string.cancel,
                        primaryColor.toColorInt(),
                        { handleTermination() },
                        null,
                    )
            }
            else -> Logger.d("Add Else Case Handling If Required")
        }
    }

    /**
     * Offers ask the presenter to report termination to the user-terminated callback URL. The
     * default true matches onTerminated's branch that acts only while exitDialog is showing.
     * Non-offer surveys simply finish without setting a result.
     */
    private fun handleTermination(terminatedFromContainer: Boolean = true) {
        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "OFFER_RESPONSE" ->
                intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.let {
                    // The `!!` throws if the offer has no user-terminated callback URL. If the
                    // offer extra itself is missing, the let block is skipped and nothing happens.
                    presenter.terminateSurvey(terminatedFromContainer, it.terminatedByUserCallbackUrl!!, it.sampleRequestId)
                }

            "PROFILE_SURVEY",
            "WP_SURVEY",
            "EMBEDDED_SURVEY",
            -> finish()
        }
    }

    /**
     * Despite the parameter name, the value is used as the activity result code (200, 203 or 204
     * in this class). The incoming data extra is always copied back so the caller can tell which
     * offer ended.
     */
    private fun finishWithResult(surveyRequestType: Int) {
        val intent = Intent()
        intent.putExtra("EXTRA_ARGUMENTS_DATA", this@SurveyActivity.intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"))
        setResult(surveyRequestType, intent)
        finish()
    }

    /**
     * Request code 211: onActivityResult turns a 203 from this screen into this activity finishing
     * with 203.
     */
    private fun launchExitJob() {
        val exitJobIntent = Intent(this, ExitJobActivity::class.java).apply {
            putExtra("EXTRA_ARGUMENTS_DATA", this@SurveyActivity.intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"))
        }
        startActivityForResult(exitJobIntent, 211, null)
    }

    private fun openJobCompletion() {
        // Requires an OfferResponse data extra. The `!!` and the cast throw if it is missing or of
        // another Parcelable type.
        val offerResponse = intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA")!! as OfferResponse

        // Side work for the sample request type runs before job completion opens. Workshop surveys
        // queue their responses, and profile offers hand the reference value to loadUrl.
        offerResponse.sampleRequestType?.let { sampleRequestType ->
            handleSampleRequestType(sampleRequestType)
        }

        val jobCompletionIntent = Intent(this, JobCompletionActivity::class.java).apply {
            completeResponse?.let { result ->
                putExtra("EXTRA_ARGUMENTS_SURVEY_TYPE", result)
            }
            putExtra(
                "EXTRA_ARGUMENTS_DATA",
                this@SurveyActivity.intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"),
            )
        }
        // Request code 103: a 200 result makes onActivityResult finish this activity with 200.
        startActivityForResult(jobCompletionIntent, 103, null)
    }

    /**
     * Offers log a marketplace-style profile event and profile or WP surveys a self-profile event,
     * both with the reference value as survey_id. Embedded surveys log only when the offer
     * properties contain the maintenance flag.
     */
    private fun trackJobCompletion() {
        when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            "OFFER_RESPONSE" -> {
                val eventParams =
                    hashMapOf(
                        "type" to "profile",
                        "survey_id" to intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                    )
                hostContext.trackEvent("mw_profile_job_completed", eventParams)
            }

            "PROFILE_SURVEY",
            "WP_SURVEY",
            -> {
                val eventParams =
                    hashMapOf(
                        "type" to "profile",
                        "survey_id" to intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                    )
                hostContext.trackEvent("self_profile_job_completed", eventParams)
            }

            "EMBEDDED_SURVEY" -> {
                intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.properties?.let {
                    if (it.has("is_profile_maintenance_survey")) {
                        trackProfileMaintenanceCompletion(it)
                    }
                }
            }
        }
    }

    /**
     * Reads the flag as a Gson boolean and hands the event block to whenTrue. A non-primitive
     * value there makes Gson's asBoolean throw.
     */
    private fun trackProfileMaintenanceCompletion(properties: JsonObject) =
        properties
            .get("is_profile_maintenance_survey")
            ?.asBoolean
            ?.whenTrue {
                val eventParams =
                    hashMapOf(
                        "type" to "profile",
                        "survey_id" to intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                    )
                hostContext.trackEvent("self_maint_job_completed", eventParams)
            }

    /**
     * Only "workshop-survey" and "profile" trigger extra work. Any other sample request type does
     * nothing before job completion opens.
     */
    private fun handleSampleRequestType(sampleRequestType: String) {
        when (sampleRequestType) {
            "workshop-survey" -> {
                submitWorkshopResponses()
            }
            "profile" -> {
                intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")?.let {
                    loadUrl(it)
                }
            }
        }
    }

    /**
     * Queues a request for OneShotService to record workshop responses. The request posts to the
     * offer url with "/data" appended and carries the reference attributes and a JSON object
     * holding srid and cid. With no offer extra, the URL becomes "null/data".
     */
    private fun submitWorkshopResponses() {
        val workshopIntent = Intent()
        val actionType = "EXTRA_ARGUMENTS_WORKSHOP_SURVEY_RECORD_RESPONSES_ACTION"
        workshopIntent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", actionType)

        val params =
            hashMapOf(
                "srid" to intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.sampleRequestId.toString(),
                "cid" to
                    AppPreferences.getSharedPreferences().getInt("user_id", -1).toString(),
            )

        val data =
            RecordWorkshopSurveyResponsesRequest(
                "${intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.url}/data",
                ProfileSurveyRequest(
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME").toString(),
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE").toString(),
                    intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE").toString(),
                ),
                params.toJson().fromJson(JsonObject::class.java) as JsonObject,
            )

        workshopIntent.putExtra("EXTRA_ARGUMENTS_DATA", data)
        OneShotService.enqueue(this, workshopIntent)
    }
}
