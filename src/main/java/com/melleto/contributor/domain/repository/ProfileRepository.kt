package com.melleto.contributor.domain.repository

import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.HomeRemoteDataSource
import com.melleto.contributor.domain.contract.HomeDataSource
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.ClearResponseRequest
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.SurveyPageRequest
import com.melleto.contributor.data.api.request.SurveyPageTraversalRequest
import com.melleto.contributor.data.api.request.WorkshopSurveyRequest
import com.melleto.contributor.data.api.response.WorkshopSurvey
import com.melleto.contributor.data.entity.Category
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.ext.remoteCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in user's data: every home endpoint through [remote], and what the app keeps of it
 * in [database].
 */
class ProfileRepository(
    val remote: HomeRemoteDataSource,
    val database: ContributorDatabase
) : HomeDataSource by remote {

    // job

    /**
     * Fetches the survey a request refers to (a workshop offer's, or a profile category's) and
     * keeps it in PROFILE_SURVEY under the request's reference value; the answer is its first
     * SurveyPage.
     */
    suspend fun getSurveyStartPage(request: Int, surveyPageRequest: SurveyPageRequest): Result<ResponseMessage> {
        val reference = surveyPageRequest.profileSurveyAttributeRefRequest
        val fetched = if (reference.profileSurveyType == "WORKSHOP_SURVEY") {
            performGetWorkshopOffer(
                request,
                WorkshopSurveyRequest(reference.profileSurveyAttributeValue, reference.profileSurveyAttributeValue)
            )
        } else {
            performProfileSurvey(request, reference)
        }
        if (fetched !is Result.Success) return fetched
        val survey = when (val data = fetched.data.responseData) {
            is WorkshopSurvey -> data.nativeSurvey
            else -> data as ProfileSurvey
        }
        return remoteCall(Dispatchers.IO, request, surveyPageRequest) {
            val kept = survey.copy(category = (survey.category ?: Category()).copy(ref = reference.profileSurveyAttributeValue))
            database.getNativeSurveyDao().saveNativeSurvey(kept)
            surveyPage(kept, surveyPageRequest.pageIndex)
        }
    }

    /** The page at the request's index, each question's block carrying the answer kept here, if any. */
    suspend fun getSurveyPageDetails(request: Int, surveyPageRequest: SurveyPageRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, surveyPageRequest) {
            val page = storedSurvey(surveyPageRequest.profileSurveyAttributeRefRequest)!!.pages!![surveyPageRequest.pageIndex]
            page.copy(blocks = page.blocks?.map { block ->
                val question = block.question ?: return@map block
                keptResponse(question.id!!, question.isProfile == true)?.let { block.copy(blockResponse = it) } ?: block
            })
        }

    /**
     * Forward (1) keeps the page's answers as processed responses and gives the next page;
     * backward (-1) gives the previous one. Past the last page comes the end page (index type 10).
     */
    suspend fun getNextSurveyPage(request: Int, surveyPageRequest: SurveyPageTraversalRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, surveyPageRequest) {
            val survey = storedSurvey(surveyPageRequest.surveyReferenceCategory)!!
            val dao = database.getNativeSurveyDao()
            if (surveyPageRequest.traversalDirection == 1) {
                survey.pages!![surveyPageRequest.pageIndex].blocks.orEmpty().mapNotNull { it.question }.forEach { question ->
                    val isProfile = question.isProfile == true
                    dao.getNativeSurveyInProcessResponse(question.id!!, isProfile)?.let { response ->
                        dao.saveNativeSurveyProcessedResponses(
                            listOf(SurveyResponse(response.questionId, response.responses.orEmpty(), isProfile))
                        )
                        dao.clearInProcessResponse(response.questionId, isProfile)
                    }
                }
            }
            surveyPage(survey, surveyPageRequest.pageIndex + surveyPageRequest.traversalDirection)
        }

    suspend fun saveSurveyInProcessResponse(
        request: Int,
        inProcessSurveyResponse: List<InProcessSurveyResponse>
    ): Result<ResponseMessage> = remoteCall(Dispatchers.IO, request, inProcessSurveyResponse) {
        database.getNativeSurveyDao().saveNativeSurveyInProcessResponses(inProcessSurveyResponse)
    }

    suspend fun clearSurveyInProcessResponse(request: Int, clearResponseRequest: ClearResponseRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, clearResponseRequest) {
            database.getNativeSurveyDao().clearInProcessResponse(clearResponseRequest.questionId, true) +
                database.getNativeSurveyDao().clearInProcessResponse(clearResponseRequest.questionId, false)
        }

    /** Sends the profile items answered in the survey of [profileSurvey] to profile/update. */
    suspend fun saveSurveyProcessedResponse(request: Int, profileSurvey: ProfileSurveyRequest): Result<ResponseMessage> {
        val items = withContext(Dispatchers.IO) { surveyAnswers(profileSurvey, profileOnly = true) }
        val update = JsonObject()
        update.addProperty("type", "profile-survey")
        update.add("items", items)
        return performNetworkVoteRequest(request, update)
    }

    /** The workshop survey's answers travel with the srid and cid the caller sends. */
    override suspend fun performRecordWorkshopSurveyResponses(
        request: Int,
        workshopURLCompletionRequest: RecordWorkshopSurveyResponsesRequest
    ): Result<ResponseMessage> {
        val data = workshopURLCompletionRequest.workshopSurveyResponseData.deepCopy()
        val answers = withContext(Dispatchers.IO) {
            surveyAnswers(workshopURLCompletionRequest.profileSurveyAttributeRefRequest, profileOnly = false)
        }
        answers.entrySet().forEach { data.add(it.key, it.value) }
        return remote.performRecordWorkshopSurveyResponses(
            request,
            RecordWorkshopSurveyResponsesRequest(
                workshopURLCompletionRequest.workshopSurveyURL,
                workshopURLCompletionRequest.profileSurveyAttributeRefRequest,
                data
            )
        )
    }

    private fun storedSurvey(reference: ProfileSurveyRequest): ProfileSurvey? =
        database.getNativeSurveyDao().getNativeSurvey(
            SimpleSQLiteQuery(
                "SELECT * FROM PROFILE_SURVEY WHERE ${reference.profileSurveyAttributeName} = ?",
                arrayOf(reference.profileSurveyAttributeValue)
            )
        )

    private fun surveyPage(survey: ProfileSurvey, pageIndex: Int): SurveyPage {
        val pages = survey.pages.orEmpty()
        if (pageIndex >= pages.size) return SurveyPage(pageIndex, 10, "complete")
        return SurveyPage(pageIndex, if (pageIndex == 0) 0 else 3, pages[pageIndex].blocks?.firstOrNull()?.type ?: "question")
    }

    private fun keptResponse(questionId: String, isProfile: Boolean): SurveyResponse? {
        val dao = database.getNativeSurveyDao()
        return dao.getNativeSurveyInProcessResponse(questionId, isProfile)
            ?.let { SurveyResponse(it.questionId, it.responses.orEmpty(), isProfile) }
            ?: dao.getNativeSurveyProcessedResponse(questionId, isProfile)
    }

    /** The processed answers to the survey's questions: one value as text, a checkbox question's as a list. */
    private fun surveyAnswers(reference: ProfileSurveyRequest, profileOnly: Boolean): JsonObject {
        val answers = JsonObject()
        val questions = storedSurvey(reference)?.pages.orEmpty().flatMap { it.blocks.orEmpty() }.mapNotNull { it.question }
        questions.filter { !profileOnly || it.isProfile == true }.forEach { question ->
            val response = database.getNativeSurveyDao()
                .getNativeSurveyProcessedResponse(question.id!!, question.isProfile == true) ?: return@forEach
            // A checkbox question's choices are kept joined by commas.
            val values = if (question.widget == "checkbox") response.responses.flatMap { it.split(",") } else response.responses
            if (values.size == 1 && question.widget != "checkbox") {
                answers.addProperty(question.id, values[0])
            } else {
                answers.add(question.id, JsonArray().apply { values.forEach { add(it) } })
            }
        }
        return answers
    }
}
