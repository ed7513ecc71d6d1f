/*
 * Shows a JobCompletionFragment for a finished survey and, when back is pressed, returns to the
 * caller with the offer and a result code. onCreate calls loadIntentData, which stores the
 * completion response and the offer from the launch extras in two fields. showCompletionFragment
 * puts both into the fragment's arguments, and finishWithResult reads them again to build the
 * result.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import android.content.Intent
import android.os.Bundle
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.production.R

class JobCompletionActivity : BaseActivity() {
    /**
     * Both stay null until loadIntentData runs in onCreate, and either may stay null if its extra
     * is missing.
     */
    private var surveyCompleteResponse: SurveyCompleteResponse? = null
    private var offer: OfferResponse? = null

    companion object {
        /**
         * The completion response travels under EXTRA_ARGUMENTS_SURVEY_TYPE, both in the launch
         * intent and in the fragment arguments.
         */
        const val EXTRA_ARGUMENTS_DATA = "EXTRA_ARGUMENTS_DATA"
        const val EXTRA_ARGUMENTS_SURVEY_TYPE = "EXTRA_ARGUMENTS_SURVEY_TYPE"
    }

    override fun getScreenName(): String? {
        return "JOB_COMPLETED"
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_job_completion
    }

    override fun getContainerResId(): Int {
        return R.id.jobCompletionActivityContainer
    }

    override fun getHostContext(): JobCompletionActivity {
        return this
    }

    /**
     * Back never uses the default behaviour; it always ends the screen through finishWithResult.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentData()
    }

    fun showCompletionFragment(jobCompletionResponse: SurveyCompleteResponse) {
        val bundleForCompletionFragment = Bundle()
        bundleForCompletionFragment.putParcelable(
            EXTRA_ARGUMENTS_SURVEY_TYPE,
            jobCompletionResponse
        )
        bundleForCompletionFragment.putParcelable(
            EXTRA_ARGUMENTS_DATA,
            offer
        )
        val f = JobCompletionFragment()
        f.arguments = bundleForCompletionFragment
        addFragment(
            f,
            JobCompletionFragment::class.java.simpleName,
            getContainerResId()
        )
    }

    fun loadIntentData() {
        surveyCompleteResponse = intent.getParcelableExtra(EXTRA_ARGUMENTS_SURVEY_TYPE)
        offer = intent.getParcelableExtra(EXTRA_ARGUMENTS_DATA)


        // Without a completion response no fragment is shown, but back still returns 200 with the
        // offer, which may be null. A recreated screen keeps its restored fragment.
        if (supportFragmentManager.findFragmentByTag(JobCompletionFragment::class.java.simpleName) == null)
            surveyCompleteResponse?.let { showCompletionFragment(it) }
    }

    fun finishWithResult() {

        val intentWithOffer = Intent();
        intentWithOffer.putExtra(EXTRA_ARGUMENTS_DATA, offer)

        // Only an eventType of exactly "terminate" gives 206; any other value, or a null response,
        // gives 200.
        if (surveyCompleteResponse?.eventType == "terminate") {
            setResult(206, intentWithOffer);
        } else {
            setResult(200, intentWithOffer);
        }
        finish()
    }
}
