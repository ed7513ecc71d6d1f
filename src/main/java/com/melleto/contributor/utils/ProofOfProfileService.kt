/*
 * Runs as a scheduled background job that fetches pending qualification items, then loads the user
 * profile and survey responses and, for each item, sends an acknowledgement and possibly a success
 * callback. Every network call is launched on one scope whose context is a shared SupervisorJob
 * plus the main dispatcher, so onStartJob can wait on that job's children before calling
 * jobFinished. onDestroy cancels that job. Failures never propagate; they are only logged, mostly
 * through showError.
 */
package com.melleto.contributor.utils

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build

import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ProofOfProfileRequest
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallback
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.api.response.ProofOfProfile
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.joinChildren
import com.melleto.contributor.ext.runAction
import com.melleto.contributor.ext.scheduleJob
import com.melleto.contributor.production.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import logging.Logger

import java.io.IOException

import kotlin.coroutines.CoroutineContext

class ProofOfProfileService : JobService(), CoroutineScope {
    /**
     * A supervisor job keeps one failed child coroutine from cancelling its siblings or the
     * parent, so a failed acknowledgement does not stop the other requests.
     */
    private val job = SupervisorJob()
    /**
     * Built from the coroutineContext getter at construction, so it shares job; it must stay below
     * job's declaration, or the getter would read job before it is initialised.
     */
    private val scope = CoroutineScope(coroutineContext)

    override val coroutineContext: CoroutineContext
            get() = job + Dispatchers.Main

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var homeRepository: ProfileRepository

    override fun onCreate() {
        super.onCreate()
        homeRepository = AppComponent.provideProfileRepository(this)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, scheduleJob is called before any work starts, so it happens
            // even when the fetch below fails.
            scheduleJob(this, 1L)
        }
        // The run is reported finished, without a retry, once the fetch and the work it
        // launches have completed.
        scope.launch {
            val request = ProofOfProfileRequest("bg-fetch-pending")
            val pendingTargets =
                    homeRepository.pendingQualification(116, request)
            // Any other Result state falls through without logging, and the job still finishes.
            when (pendingTargets) {
                is Result.Success -> {
                    val responseData =
                            (pendingTargets.data as ResponseMessage).responseData as ArrayList<ProofOfProfile>
                    matchProofOfProfiles(responseData, "bg-fetch-pending")
                }
                is Result.Error -> {
                    Logger.log("failed acknowledgement")
                }
                else -> {}
            }
            // The launching coroutine is itself a child of job, so it is excluded; waiting on it
            // from inside would never complete.
            job.joinChildren(except = coroutineContext[Job])
            jobFinished(params, false)
        }
        // Returning true tells the system the work continues asynchronously until jobFinished is
        // called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.log("job stopped")
        // Asks the system to reschedule the job when it is stopped early; running coroutines are
        // not cancelled here.
        return true
    }

    override fun onDestroy() {
        // Cancels every coroutine launched on scope, including ones still waiting on network
        // calls.
        job.cancel()
        super.onDestroy()
    }

    /**
     * Fire and forget: returns at once, and any error is only logged through showError.
     */
    private fun acknowledgeQualifications(acknowledgeQualifications: AcknowledgeQualifications) {
        scope.launch {
            val responseWithAcknowledgement =
                    homeRepository.acknowledgeQualification(
                            117,
                            acknowledgeQualifications
                    )
            when (responseWithAcknowledgement) {
                is Result.Success -> {
                    Logger.log("success $responseWithAcknowledgement")
                }
                is Result.Error -> {
                    showError(responseWithAcknowledgement.exception)
                }
                else -> {}
            }
        }
    }

    /**
     * Like acknowledgeQualifications, this launches and returns at once, and a failed call is only
     * logged.
     */
    private fun sendSuccessCallback(callback: ProofOfProfileSuccessCallbackWrapper) {
        scope.launch {
            val successCallback =
                    homeRepository.proofOfProfileSuccessCallback(
                            118,
                            callback
                    )
            when (successCallback) {
                is Result.Success -> {
                    Logger.log("success acknowledgement")
                }
                is Result.Error -> {
                    showError(successCallback.exception)
                }
                else -> {}
            }
        }
    }

    /**
     * For a RemoteDataSourceException, it logs the API detail when it is non-empty, or otherwise
     * the nested error's message. An IOException logs the network string resource, and anything
     * else logs the generic one.
     */
    private fun showError(error: Throwable) {
        when (error) {
            is RemoteDataSourceException -> {
                val ex: RemoteDataSourceException = error
                if ((ex.error as APIErrorBase).detail.isNullOrEmpty().not()) {
                    (ex.error as APIErrorBase).detail?.let { Logger.log(it) }
                } else {
                    (ex.error as APIErrorBase).error.message?.let { Logger.log(it) }
                }
            }

            is IOException -> {
                Logger.log(getString(R.string.message_network_exception))
            }

            else -> {
                Logger.log(getString(R.string.error_generic_message))
            }
        }
    }

    // Loads the user profile, then the survey responses, and acknowledges and reports each pending item.
    private fun matchProofOfProfiles(pendingItems: ArrayList<ProofOfProfile>, api: String) {
        scope.launch {
            // Each async is awaited at once, so the profile call finishes before the survey call
            // starts; they do not run in parallel.
            val userProfile = async { homeRepository.getUserProfile(123) }.await()
            val surveyResponses = async { homeRepository.getSurveyResponses(145) }.await()

            // The safe cast yields null on a failed call or an unexpected payload type, and either
            // case skips all items below.
            val userQualifications = if (surveyResponses is Result.Success) {
                (surveyResponses.data as ResponseMessage).responseData as? List<SurveyResponse>
            } else null

            val userProfileData = if (userProfile is Result.Success) {
                (userProfile.data as ResponseMessage).responseData as? User
            } else null

            // Both the profile and the survey responses must be present; otherwise no item is
            // acknowledged and nothing is logged.
            userProfileData?.run {
                userQualifications?.run {
                    for (pocItem in pendingItems) {
                        // Built once per item, and its sampleRequestId is reused in the success
                        // callback.
                        val acknowledgePwQFQualifications = AcknowledgeQualifications(pocItem.sampleRequestId, api)
                        // The acknowledgement is requested for every pending item, before and
                        // apart from the matching check below.
                        runAction {
                            acknowledgeQualifications(acknowledgePwQFQualifications)
                        }

                        // Here this is userQualifications, the receiver of the inner run, not the
                        // service.
                        AppUtils.applyMatchingProofOfProfileTarget(pocItem, this) {
                            // respondentId falls back to -1 when no user id is stored; a null
                            // communities list sends none; quotaItems stays null when listItem is null
                            // or empty.
                            val successCallbackRequest = ProofOfProfileSuccessCallback(
                                    sampleRequestId = acknowledgePwQFQualifications.sampleRequestId,
                                    userId = AppPreferences.getSharedPreferences().getInt("user_id", -1),
                                    communities = AppUtils.getCommunityIds(userProfileData.communities.orEmpty()),
                                    quotaValues = if (pocItem.listItem.isNullOrEmpty()) null else AppUtils.getQuotaItems(pocItem.listItem, userQualifications)
                            )
                            runAction {
                                // The wrapper pairs the item's callBackUrl with the request body,
                                // so each item reports to its own URL.
                                sendSuccessCallback(ProofOfProfileSuccessCallbackWrapper(pocItem.callBackUrl, successCallbackRequest))
                            }
                        }
                    }
                }
            }
        }
    }
}
