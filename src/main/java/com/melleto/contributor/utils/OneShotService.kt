/*
 * Runs one-off background jobs that an Intent selects by a type string, each getting repositories
 * from AppComponent and making one to three network calls in coroutines. enqueue hands the work to
 * JobIntentService. onHandleWork dispatches on the type extra, launches the chosen job on scope,
 * then blocks until the children of the shared SupervisorJob finish. Failures are only logged and
 * do not cancel other jobs. serviceContext is set in onCreate and must be set before any job runs.
 */
package com.melleto.contributor.utils

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentSecurityExceptionWorkAroundService
import androidx.core.app.JobIntentService
import com.google.gson.JsonObject
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.TrackItemRequest
import com.melleto.contributor.data.api.request.UpdateStoryStatusRequest
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.joinChildren
import com.melleto.contributor.ext.syncAttributeValue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext
import logging.Logger

class OneShotService : JobIntentSecurityExceptionWorkAroundService(), CoroutineScope {
    /**
     * Parent of every coroutine this service starts; as a SupervisorJob, a failing child does not
     * cancel its siblings and is left to the logging handler below.
     */
    private val job = SupervisorJob()
    /**
     * Each read builds a fresh context, but every one contains job, so anything launched on it
     * becomes a child of job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
            Logger.debug("Work failed: ${throwable.message}")
        }
    /**
     * Must stay below job: property initializers run top to bottom, and this one reads
     * coroutineContext, which reads job.
     */
    private val scope = CoroutineScope(coroutineContext)
    private lateinit var serviceContext: Context

    companion object {
        // Id under which the work is enqueued
        private val JOB_ID = 1000
        fun getJobId() = JOB_ID

        fun enqueue(context: Context, work: Intent) = JobIntentService.enqueueWork(
            context,
            OneShotService::class.java,
            getJobId(),
            work
        )
    }

    /**
     * Each branch launches a coroutine on scope; onHandleWork then waits until all launched work
     * has finished. An intent without the type extra, or with an unknown type, is ignored.
     */
    override fun onHandleWork(intent: Intent) {
        if (intent.containsExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
                "EXTRA_ARGUMENTS_WORKSHOP_SURVEY_RECORD_RESPONSES_ACTION" -> {
                    runRecordWorkshopSurveyResponses(intent)
                }

                "EXTRA_ARGUMENTS_UPDATE_STORY_STATUS_ACTION" -> {
                    runUpdateStoryStatus(intent)
                }

                "EXTRA_ARGUMENTS_FIX_UP_PROFILE_ITEMS" -> {
                    runFixUpProfileItems(intent)
                }

                "EXTRA_ARGUMENTS_MYDATA_SURVEY_NETWORK_SYNC_ACTION" -> {
                    runMyDataSurveySync(intent)
                }

                else -> {
                }
            }
        } else {
        }
        // Returning from onHandleWork marks the work item done and lets the service stop, so the
        // worker thread is blocked here until the launched coroutines end.
        runBlocking { job.joinChildren() }
    }

    private fun runFixUpProfileItems(intent: Intent) {
        // No list extra means nothing is launched. The attribute request runs only when
        // fixUpProfileItems returns non-null.
        intent.getStringArrayListExtra("EXTRA_ARGUMENTS_DATA")?.let { listOfSurveys ->
            scope.launch {
                if (async {
                        AppComponent.provideProfileRepository(serviceContext)
                            .fixUpProfileItems(
                                195, listOfSurveys
                            ) != null
                    }.await()) {
                    AppComponent.provideAttributeRepository(serviceContext)
                        .performRequest(401, JsonObject())
                }
            }
        }
    }

    private fun runMyDataSurveySync(intent: Intent) {
        // The three async calls run at the same time and their Boolean results are discarded. The
        // awaits make the launch wait and rethrow any failure, and that failure cancels the
        // remaining calls under this launch.
        scope.launch {
            val trackItemResponse = async {
                AppComponent.provideProfileRepository(serviceContext)
                    .performTrackItemRequest(
                        147,
                        TrackItemRequest(
                            intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")
                                .toString()
                        )
                    ) is Result.Success
            }
            val profileAttributeResponse = async {
                AppComponent.provideAttributeRepository(serviceContext)
                    .performRequest(401, JsonObject()) is Result.Success
            }
            val voteNetworkUpdateResponse = async {
                val profileRepository = AppComponent.provideProfileRepository(serviceContext)
                profileRepository
                    .performNetworkVoteRequest(
                        150,
                        profileRepository.networkVoteRequest(
                            AppComponent.provideCommunityRepository(serviceContext),
                            AppUtils.getNetworkVoteType(
                                intent.getBooleanExtra(
                                    "EXTRA_ARGUMENTS_NETWORK_VOTE_TYPE_IS_INTERVALED",
                                    true
                                )
                            )["type"].asString
                        )
                    ) is Result.Success
            }
            trackItemResponse.await()
            profileAttributeResponse.await()
            voteNetworkUpdateResponse.await()
        }
    }

    private fun runRecordWorkshopSurveyResponses(intent: Intent) {
        scope.launch {
            val profileSurveyAttributeRefRequest = intent.getParcelableExtra<RecordWorkshopSurveyResponsesRequest>(
                    "EXTRA_ARGUMENTS_DATA")!!
            var profileSurveyAttributeRefResponse: Result<ResponseMessage>? = null
            // The response is stored in the outer var inside async and read only after await
            // returns, so the next step sees the assigned value.
            if (async {
                    profileSurveyAttributeRefResponse =
                        AppComponent.provideProfileRepository(serviceContext)
                            .profileSurveyAttributeRef(176, profileSurveyAttributeRefRequest.profileSurveyAttributeRefRequest)
                    profileSurveyAttributeRefResponse != null
                }.await()) {
                recordWorkshopSurveyResponses(intent, profileSurveyAttributeRefResponse, profileSurveyAttributeRefRequest)
            }
        }
    }

    private suspend fun recordWorkshopSurveyResponses(
        intent: Intent,
        profileSurveyAttributeRefResponse: Result<ResponseMessage>?,
        profileSurveyAttributeRefRequest: RecordWorkshopSurveyResponsesRequest,
    ) {
        // This launch is on scope, so the coroutine is a child of job, not of the caller, and the
        // function returns without waiting for it.
        scope.launch {
            if (async {
                    AppComponent.provideProfileRepository(serviceContext)
                        .performRecordWorkshopSurveyResponses(
                            175,
                            intent.getParcelableExtra("EXTRA_ARGUMENTS_DATA")!!
                        ) is Result.Success
                }.await()) {
                // The attribute value is synced only when the earlier lookup succeeded and its
                // response data is a non-empty list. A failed lookup, null data or an empty list
                // skips the sync.
                if (((profileSurveyAttributeRefResponse as? Result.Success)?.data?.responseData as? List<InProcessSurveyResponse>)?.isNotEmpty() == true) {
                    serviceContext.syncAttributeValue(profileSurveyAttributeRefRequest.profileSurveyAttributeRefRequest.profileSurveyAttributeValue)
                }
            }
        }
    }

    private fun runUpdateStoryStatus(intent: Intent) {
        // Without the request extra nothing is launched, and the repository result is not checked.
        intent.getParcelableExtra<UpdateStoryStatusRequest>("EXTRA_ARGUMENTS_DATA")?.let { request ->
            scope.launch {
                AppComponent.provideProfileRepository(serviceContext)
                    .updateStoryStatus(201, request)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // JobIntentService calls onCreate before it delivers any work, so the jobs can rely on
        // serviceContext being set.
        serviceContext = this
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("Work Completed")
    }
}
