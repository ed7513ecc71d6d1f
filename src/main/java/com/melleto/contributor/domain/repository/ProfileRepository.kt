package com.melleto.contributor.domain.repository

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.InboxPackageRequest
import com.melleto.contributor.data.api.request.NetworkVoteRequest
import com.melleto.contributor.data.api.request.ProcessPackageRequest
import com.melleto.contributor.data.api.request.ProfileSurveyCategoryItemsRequest
import com.melleto.contributor.data.api.response.InboxPackage
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.HomeRemoteDataSource
import com.melleto.contributor.domain.contract.HomeDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.random.Random

/**
 * The signed-in user's data: every home endpoint through [remote], and what the app keeps of it
 * in [database].
 */
class ProfileRepository(
    val remote: HomeRemoteDataSource,
    val database: ContributorDatabase
) : HomeDataSource by remote {

    // settings

    /** The profile survey answers kept on this device (SURVEY_RESPONSE, is_profile). */
    suspend fun getProfileSurveyResponses(): List<SurveyResponse> = withContext(Dispatchers.IO) {
        database.getNativeSurveyDao().getProcessedResponses(true)
    }

    /**
     * Removes a random number (at least one) of the profile answers kept on this device, and
     * returns the question ids removed.
     */
    suspend fun removeRandomProfileItems(): List<String> = withContext(Dispatchers.IO) {
        val responses = database.getNativeSurveyDao().getProcessedResponses(true)
        if (responses.isEmpty()) return@withContext emptyList<String>()
        responses.shuffled().take(Random.nextInt(1, responses.size + 1)).map {
            database.getNativeSurveyDao().clearProcessedSurveyResponse(it.questionId, true)
            it.questionId
        }
    }

    /** The profile items whose answers are incomplete here, for a profile-maintenance job. */
    suspend fun missingProfileItemsRequest() = withContext(Dispatchers.IO) {
        ProfileSurveyCategoryItemsRequest(
            ArrayList(database.getNativeSurveyDao().getProcessedResponses(true)
                .filterNot { it.isResponseComplete() }.map { it.questionId })
        )
    }

    /** A network vote of the profile kept here, for the user's community and country. */
    suspend fun networkVoteRequest(communityRepository: CommunityRepository): JsonObject = withContext(Dispatchers.IO) {
        val items = JsonObject()
        database.getNativeSurveyDao().getProcessedResponses(true).forEach { response ->
            items.add(response.questionId, JsonArray().apply { response.responses.forEach { add(it) } })
        }
        val communities = communityRepository.database.getCommunityDAO().getAllCommunities().map { it.slug }
        val country = database.getUserDao().getCountryId()
        Gson().toJsonTree(NetworkVoteRequest(UUID.randomUUID().toString(), profileItems = items,
            communities = communities, countryOfResidenceId = country.orEmpty())).asJsonObject
    }

    /**
     * Takes the data packages waiting in the inbox, keeps their items as profile answers and marks
     * them processed. Succeeds with the backend's DataInboxProcessedResponse, or with Unit when
     * there was nothing to process.
     */
    suspend fun processDataInboxPackages(request: Int): Result<ResponseMessage> {
        val waiting = getInboxPackagesToProcess(request, InboxPackageRequest(0))
        if (waiting !is Result.Success) return waiting
        @Suppress("UNCHECKED_CAST")
        val packages = waiting.data.responseData as List<InboxPackage>
        if (packages.isEmpty()) return Result.Success(ResponseMessage(request, Unit))
        withContext(Dispatchers.IO) {
            database.getNativeSurveyDao().saveNativeSurveyProcessedResponses(packages.flatMap { inboxPackage ->
                inboxPackage.data.entrySet().map { (key, value) ->
                    SurveyResponse(key, if (value.isJsonArray) value.asJsonArray.map { it.asString } else listOf(value.toString().trim('"')), true)
                }
            })
        }
        return markInboxPackagesAsProcessed(request, ProcessPackageRequest(packages.map { it.id }))
    }
}
