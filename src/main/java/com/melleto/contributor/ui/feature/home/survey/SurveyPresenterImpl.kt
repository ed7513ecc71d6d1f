package com.melleto.contributor.ui.feature.home.survey

import android.net.Uri
import com.google.gson.JsonObject
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.JobRequest
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.SurveyPageRequest
import com.melleto.contributor.data.api.request.SurveyPageTraversalRequest
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.parseJson
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.ResponseBody
import kotlin.coroutines.CoroutineContext

/**
 * Runs a native survey: fetches and keeps it (PROFILE_SURVEY), moves between its pages, sends
 * its answers (workshop record, profile update), reports completion and termination of offers.
 */
class SurveyPresenterImpl(
    private val view: SurveyView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository,
    private val analytics: AnalyticsManager
) : SurveyPresenter {

    private val scope = CoroutineScope(coroutineContext)
    private var surveyRequest: ProfileSurveyRequest? = null

    /**
     * Keeps the request for completeOffer and loads the survey's first page.
     */
    override fun saveProfileSurvey(profileSurveyRequest: ProfileSurveyRequest) {
        surveyRequest = profileSurveyRequest
        view.onShowLoading()
        scope.launch {
            // Page index 0 is the start page.
            when (val result = repository.getSurveyStartPage(130, SurveyPageRequest(profileSurveyRequest, 0))) {
                is Result.Success -> {
                    view.onHideLoading()
                    view.onNextPage(result.data.responseData as SurveyPage)
                }
                is Result.Error -> {
                    view.onHideLoading()
                    // Hands the survey's attribute value to the view so it can say which survey
                    // failed.
                    view.onProfileSaveError(profileSurveyRequest.profileSurveyAttributeValue)
                }
                else -> Unit
            }
        }
    }

    /**
     * Direction -1 asks for the page before currentPage.pageNum. No loader is shown for this step.
     */
    override fun saveAndNavigate(profileSurveyRequest: ProfileSurveyRequest, currentPage: SurveyPage) {
        scope.launch {
            val result = repository.getNextSurveyPage(131, SurveyPageTraversalRequest(profileSurveyRequest, currentPage.pageNum, -1))
            // An error or any other result leaves the view unchanged and shows no message.
            if (result is Result.Success) view.onPreviousPage(result.data.responseData as SurveyPage)
        }
    }

    /** Profile answers go to the profile; a workshop survey's were recorded with its completion. */
    override fun submitSurvey(surveyType: String, profileSurveyRequest: ProfileSurveyRequest) {
        view.onShowLoading()
        scope.launch {
            // A workshop survey skips the save and gives null, which is not Result.Error, so it
            // goes straight to onSurveyStart. Any other type is saved, and only an Error result
            // shows onProfileSaveError.
            val result = if (surveyType == "WORKSHOP_SURVEY") null
            else repository.saveSurveyProcessedResponse(132, profileSurveyRequest)
            view.onHideLoading()
            if (result is Result.Error) view.onProfileSaveError(profileSurveyRequest.profileSurveyAttributeValue)
            else view.onSurveyStart()
        }
    }

    /**
     * Records a workshop survey's answers at its url with the srid and cid of [completedCallbackUrl],
     * then calls that url, whose answer the completion screen shows.
     */
    override fun completeOffer(sampleRequestType: String, recordResponses: Boolean, completedCallbackUrl: String) {
        view.onShowLoading()
        scope.launch {
            // This reads the request that saveProfileSurvey stored. It is null when that method
            // never ran on this presenter.
            val reference = surveyRequest
            // Recording needs all three: the caller asks for it, a request is stored, and its type
            // is WORKSHOP_SURVEY. Otherwise only the completion callback runs.
            if (recordResponses && reference != null && reference.profileSurveyType == "WORKSHOP_SURVEY") {
                val callback = Uri.parse(completedCallbackUrl)
                // Gson stores a missing parameter as JSON null. For example, a url ending in
                // ?srid=7&cid=3 gives {"srid":"7","cid":"3"}, while a url without cid gives a null
                // cid.
                val identifiers = JsonObject().apply {
                    addProperty("srid", callback.getQueryParameter("srid"))
                    addProperty("cid", callback.getQueryParameter("cid"))
                }
                // The target is the attribute value followed by "/data", so "abc" becomes
                // "abc/data".
                val recorded = repository.performRecordWorkshopSurveyResponses(
                    133,
                    RecordWorkshopSurveyResponsesRequest("${reference.profileSurveyAttributeValue}/data", reference, identifiers)
                )
                // A failed recording is only logged, and the completion callback below still runs.
                if (recorded is Result.Error) Logger.d("Workshop responses not recorded ${recorded.exception}")
            }
            when (val result = repository.performJobCompletionCallback(134, completedCallbackUrl)) {
                is Result.Success -> {
                    // ResponseBody.string() reads the body synchronously, so it runs on the IO
                    // dispatcher. OkHttp lets a body be read only once.
                    val text = withContext(Dispatchers.IO) { (result.data.responseData as ResponseBody).string() }
                    view.onHideLoading()
                    view.onSurveyCompleted(text.parseJson())
                    // Only sample types other than "workshop-survey" and "profile" also move on.
                    // For example, "offer" gets both onSurveyCompleted and onSurveyStart, while
                    // "profile" gets only the first.
                    if (sampleRequestType != "workshop-survey" && sampleRequestType != "profile") view.onSurveyStart()
                }
                is Result.Error -> {
                    view.onHideLoading()
                    // A failed callback is reported as a termination that did not come from the
                    // container and did not complete.
                    view.onTerminated(false, false)
                }
                else -> Unit
            }
        }
    }

    override fun terminateSurvey(terminatedFromContainer: Boolean, terminatedByUserCallbackUrl: String, sampleRequestId: Int) {
        // Read on the calling thread. When no id is stored, -1 is sent as the user id.
        val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
        scope.launch {
            val result = repository.performOfferSurveyUserTerminated(
                135,
                JobCallbackWrapper(terminatedByUserCallbackUrl, JobRequest(sampleRequestId, userId))
            )
            // The second flag is true only when the repository call succeeded. Any error or other
            // result gives false.
            view.onTerminated(terminatedFromContainer, result is Result.Success)
        }
    }
}
