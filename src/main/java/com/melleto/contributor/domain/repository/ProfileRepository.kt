package com.melleto.contributor.domain.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.HomeRemoteDataSource
import com.melleto.contributor.domain.contract.HomeDataSource
import com.melleto.contributor.ext.remoteCall
import kotlinx.coroutines.Dispatchers

/**
 * The signed-in user's data: every home endpoint through [remote], and what the app keeps of it
 * in [database].
 */
class ProfileRepository(
    val remote: HomeRemoteDataSource,
    val database: ContributorDatabase
) : HomeDataSource by remote {

    // wallet

    /**
     * The signed-in user as stored at sign-in.
     */
    suspend fun getUserProfile(request: Int): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, "ARGUMENT_NOT_REQUIRED") { database.getUserDao().getLoggedInUser() }

    /**
     * The stored answers to profile questions.
     */
    suspend fun getSurveyResponses(request: Int): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, "ARGUMENT_NOT_REQUIRED") { database.getNativeSurveyDao().getProcessedResponses(true) }

    /**
     * The profile answers still in process, which a recorded workshop survey brings to the profile.
     */
    suspend fun profileSurveyAttributeRef(request: Int, profileSurveyRequest: ProfileSurveyRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, profileSurveyRequest) { database.getNativeSurveyDao().getInProcessResponses(true) }

    /**
     * Sends the stored profile answers again (profile/update, type "fix-up-profile-items"), for a
     * user whose earlier app version may not have recorded them.
     */
    suspend fun fixUpProfileItems(request: Int, appVersionsToFix: ArrayList<String>): Result<ResponseMessage> {
        val responses = getSurveyResponses(request)
        if (responses !is Result.Success) return responses
        val items = JsonObject()
        @Suppress("UNCHECKED_CAST")
        (responses.data.responseData as List<SurveyResponse>).forEach { response ->
            items.add(response.questionId, JsonArray().apply { response.responses.forEach { add(it) } })
        }
        val fixUpRequest = JsonObject().apply {
            addProperty("type", "fix-up-profile-items")
            add("app_versions", JsonArray().apply { appVersionsToFix.forEach { add(it) } })
            add("items", items)
        }
        return performNetworkVoteRequest(request, fixUpRequest)
    }
}
