/*
 * Shows the "usage collection started" screen for an offer passed in the fragment arguments, and
 * styles its action button with the onboarding community's primary colour. A tap on that button
 * builds a job callback from the offer and hands it to the presenter. While the fragment is
 * resumed, a local broadcast receiver listens for registration success or failure from UMSDK:
 * success finishes the hosting UsageStartedActivity with true, and failure shows a snackbar. The
 * registerUsageMonitor, launchJobCompletion and onRegistrationResult overrides are the
 * StartUsageCollectionView callbacks; they use the offer and colour stored in this fragment's
 * fields.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.started

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.JobRequest
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.ColorUtils2
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.defaults.drawabletoolbox.DrawableBuilder

class StartUsageCollectionFragment : BaseFragment(), StartUsageCollectionView {

    /**
     * Assigned only in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: StartUsageCollectionPresenter
    /**
     * Stays null when the arguments carry no offer; then bindContent keeps the layout's own text
     * and a button tap sends nothing.
     */
    private var offerResponse: OfferResponse? = null
    /**
     * Fallback colour until onPrepareStyle replaces it with the community colour. Color.parseColor
     * in applyButtonStyle throws on a null or malformed value.
     */
    private var primaryColor: String? = "#5D38FA"

    private val buttonClickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                // Only the action button's id does anything; any other id falls through the when.
                when (v?.id) {
                    R.id.btnDataUsageStepAction -> {
                        submitJobCallback()
                    }
                }
            }
        }
    }

    /**
     * Held lazily so the same receiver instance is registered in onResume and unregistered in
     * onPause; unregistering a fresh object would not match.
     */
    private val mRMRegistrationBroadcastListener by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Intents with no action are dropped without being acknowledged.
                val action = intent!!.action ?: return

                logging.Logger.d("Reality Mine Intent $intent")
                // Set only for the two handled actions, so any other action reaching this receiver
                // is never acknowledged here.
                var acknowledgeIntent = false

                when (action) {
                    "ACTION_REGISTRATION_SUCCEEDED" -> {
                        hideLoader()
                        onRegistrationResult(true)
                        acknowledgeIntent = true
                    }
                    "ACTION_REGISTRATION_FAILED" -> {
                        // The failure reason is only logged; the default is used when the extra is
                        // missing.
                        val reason = intent.getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", 3)
                        logging.Logger.d("Reality Mine Registration Failure $reason")

                        // The snackbar appears only while a colour is set and the fragment still
                        // has a view.
                        primaryColor?.let { color ->
                            view?.showSnackbar(getString(R.string.error_generic_message), color = color)
                        }
                        hideLoader()
                        acknowledgeIntent = true
                    }
                }

                if (acknowledgeIntent) {
                    // The broadcast is acknowledged after it has been handled, for either outcome.
                    UMSDK.acknowledgeBroadcast(intent)
                }
            }
        }
    }

    override fun getScreenName(): String = "USAGE_COLLECTION_START_MONITORING"

    override fun getLayoutId(): Int = R.layout.fragment_start_usage_collection

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        readArguments()

        presenter = StartUsageCollectionPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )
    }

    private fun readArguments() {
        // Same key that launchJobCompletion uses to forward this offer to JobCompletionActivity.
        offerResponse = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")
    }

    override fun onPrepareStyle() {
        // Must be set before applyButtonStyle, which parses it. The snackbars shown later also
        // read it.
        primaryColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary

        applyButtonStyle()
        requireView().findViewById<TextView>(ViewIds.tvDataUsageNotInterested).visibility = View.GONE

        bindContent()
    }

    private fun applyButtonStyle() {
        val actionButton = requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction)
        // Rounded 5dp rectangle filled with the primary colour, with a ripple in that colour
        // blended by 0.2.
        val actionDrawable = DrawableBuilder()
            .rectangle()
                .cornerRadius(5.dpToPx(activity as BaseActivity))
                .solidColor(Color.parseColor(primaryColor))
            .ripple()
            .rippleColor(ColorUtils2.blend(Color.parseColor(primaryColor), 0.2))
            .build()

        actionButton.background = actionDrawable
    }

    override fun initClickListeners() {
        requireView().findViewById<Button>(ViewIds.btnDataUsageStepAction).setOnClickListener(buttonClickListener)
    }

    private fun bindContent() {
        // Without an offer the screen keeps the layout's default image and text.
        if (offerResponse == null) return

        requireView().apply {
            findViewById<ImageView>(ViewIds.ivUsagePermission).setImageResource(R.drawable.ic_award)
            findViewById<TextView>(ViewIds.tvUsagePermissionHeader).apply {
                text = getString(R.string.label_usage_collection_started_header)
            }

            findViewById<TextView>(ViewIds.tvUsagePermissionTitle).apply {
                text = getString(R.string.label_usage_collection_started_title)
            }

            findViewById<TextView>(ViewIds.tvUsagePermissionDescription).apply {
                // The app name is formatted into the description string.
                text = getString(R.string.label_usage_collection_started_desc, getString(R.string.app_name))
            }

            findViewById<Button>(ViewIds.btnDataUsageStepAction).apply {
                text = getString(R.string.label_action_start)
            }
        }
    }

    private fun submitJobCallback() {
        // With no offer, or an offer lacking a started callback URL, the tap does nothing.
        offerResponse?.let { offer ->
            val startedCallbackUrl = offer.startedCallbackUrl ?: return

            val requestId = offer.sampleRequestId
            // Falls back to -1 when no user id is stored, and that value is sent as it is.
            val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
            val jobRequest = JobRequest(
                requestId,
                userId
            )
            val jobCallbackWrapper = JobCallbackWrapper(startedCallbackUrl, jobRequest)

            presenter.notifyJobStarted(jobCallbackWrapper)
        }
    }

    override fun launchJobCompletion(surveyCompleteResponse: SurveyCompleteResponse) {
        (activity as? UsageStartedActivity)?.let {
            val intent = Intent(it, JobCompletionActivity::class.java)
            intent.putExtra("EXTRA_ARGUMENTS_DATA", offerResponse)
            intent.putExtra("EXTRA_ARGUMENTS_SURVEY_TYPE", surveyCompleteResponse)

            it.startActivityForResult(intent, 103, null)
        }
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume and removed on every pause, so registration broadcasts are
        // handled only while this screen is in the foreground.
        registerResultReceiver()
    }

    private fun registerResultReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction("ACTION_REGISTRATION_SUCCEEDED")
            addAction("ACTION_REGISTRATION_FAILED")
        }

        LocalBroadcastManager.getInstance(activity as BaseActivity).registerReceiver(
            mRMRegistrationBroadcastListener, intentFilter
        )

        // Broadcasts sent while no receiver was registered are delivered again
        UMSDK.resendUnacknowledgedBroadcasts()
    }

    /**
     * Looks up an email and registers it with UMSDK.
     */
    override suspend fun registerUsageMonitor() {
        var surveyPreferenceEmail = AppPreferences.getSharedPreferences().getString(
            "data_usage_collection_preregistration_email", ""
        )

        // A null or blank stored email triggers a lookup of the logged-in user. The database read
        // runs on Dispatchers.IO, and execution resumes on the caller's context afterwards.
        if (surveyPreferenceEmail.isNullOrBlank()) {
            surveyPreferenceEmail = withContext(Dispatchers.IO) {
                AppComponent.provideDatabase(requireContext()).getUserDao().getLoggedInUser()?.dataUsageCollectionPreRegistrationEmail
            }
        }

        // The stored email, else the one on the signed-in user's record, else an empty string.
        UMSDK.register(surveyPreferenceEmail.orEmpty(), null)
    }

    /**
     * On true, the hosting activity finishes with a true result. On false, a snackbar is shown
     * whose action finishes with false. Nothing happens if there is no colour, no BaseActivity or
     * no content root.
     */
    override fun onRegistrationResult(offerStartedSuccessfully: Boolean) {
        if (offerStartedSuccessfully) {
            (activity as? UsageStartedActivity)?.let {
                it.finishWithResult(true)
            }
        } else {
            primaryColor?.let { color ->
                (activity as? BaseActivity)?.contentRoot?.let { group ->
                    val message = getString(R.string.error_generic_message)
                    group.showSnackbar(message, 0, color, action = {
                        (activity as? UsageStartedActivity)?.let {
                            it.finishWithResult(false)
                        }
                    })
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Removes the same lazily created receiver that registerResultReceiver added.
        LocalBroadcastManager.getInstance(activity as BaseActivity).unregisterReceiver(mRMRegistrationBroadcastListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
