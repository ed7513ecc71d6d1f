package com.melleto.contributor.domain.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.google.gson.Gson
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
import com.melleto.contributor.ext.remoteCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.random.Random
import androidx.sqlite.db.SimpleSQLiteQuery
import com.melleto.contributor.data.api.request.ClearResponseRequest
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.SurveyPageRequest
import com.melleto.contributor.data.api.request.SurveyPageTraversalRequest
import com.melleto.contributor.data.api.request.WorkshopSurveyRequest
import com.melleto.contributor.data.api.response.WorkshopSurvey
import com.melleto.contributor.data.entity.Category
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.data.entity.SurveyPage
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.melleto.contributor.data.entity.ContentValidationRequest
import com.melleto.contributor.data.entity.FrameValidationContentResponse
import com.melleto.contributor.data.entity.FrameValidationErrorType
import com.melleto.contributor.data.entity.FrameValidationResponse
import com.melleto.contributor.data.entity.Validation
import com.melleto.contributor.data.entity.AppUsageStatsRequest
import com.melleto.contributor.data.entity.ExportUsageStats
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.entity.UsageStatsLabelWrapper
import com.melleto.contributor.data.entity.UsageStatsWrapper
import com.melleto.contributor.ext.toJson
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import java.io.File
import textrecognition.TextRecognizer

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
     * The kept answers to the profile questions of the survey [profileSurveyRequest] names, which a
     * recorded workshop survey brings to the profile.
     */
    suspend fun profileSurveyAttributeRef(request: Int, profileSurveyRequest: ProfileSurveyRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, profileSurveyRequest) {
            answeredQuestions(surveyBlocks(profileSurveyRequest), profileOnly = true).map { it.second }
        }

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

    /** A network vote of the profile kept here, for the user's community and country; [type] as AppUtils.getNetworkVoteType gives it. */
    suspend fun networkVoteRequest(communityRepository: CommunityRepository, type: String = "periodic-update"): JsonObject = withContext(Dispatchers.IO) {
        val items = JsonObject()
        database.getNativeSurveyDao().getProcessedResponses(true).forEach { response ->
            items.add(response.questionId, JsonArray().apply { response.responses.forEach { add(it) } })
        }
        val communities = communityRepository.database.getCommunityDAO().getAllCommunities().map { it.slug }
        val country = database.getUserDao().getCountryId()
        Gson().toJsonTree(NetworkVoteRequest(UUID.randomUUID().toString(), type, profileItems = items,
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
                    SurveyResponse(key, when {
                        value.isJsonArray -> value.asJsonArray.map { it.asString }
                        value.isJsonNull -> emptyList()
                        value.isJsonPrimitive -> listOf(value.asString)
                        else -> listOf(value.toString())
                    }, true)
                }
            })
        }
        return markInboxPackagesAsProcessed(request, ProcessPackageRequest(packages.map { it.id }))
    }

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
        val page = pages.getOrNull(pageIndex) ?: pages.lastOrNull()
        val pageType = page?.blocks?.firstOrNull()?.type ?: "question"
        // The page after the last one ends the survey; it keeps the survey's page type.
        if (pageIndex >= pages.size) return SurveyPage(pageIndex, 10, pageType)
        return SurveyPage(pageIndex, if (pageIndex == 0) 0 else 3, pageType)
    }

    private fun keptResponse(questionId: String, isProfile: Boolean): SurveyResponse? {
        val dao = database.getNativeSurveyDao()
        return dao.getNativeSurveyInProcessResponse(questionId, isProfile)
            ?.let { SurveyResponse(it.questionId, it.responses.orEmpty(), isProfile) }
            ?: dao.getNativeSurveyProcessedResponse(questionId, isProfile)
    }

    /**
     * The processed answers to the survey's questions (one value as text, a checkbox question's as a
     * list) and, unless [profileOnly], to its capture pages.
     */
    private fun surveyAnswers(reference: ProfileSurveyRequest, profileOnly: Boolean): JsonObject {
        val answers = JsonObject()
        val blocks = surveyBlocks(reference)
        answeredQuestions(blocks, profileOnly).forEach { (question, response) ->
            val values = response.responses
            if (values.size == 1 && question.widget != "checkbox") {
                answers.addProperty(question.id, values[0])
            } else {
                answers.add(question.id, JsonArray().apply { values.forEach { add(it) } })
            }
        }
        // A capture page's answer (one value).
        if (!profileOnly) blocks.mapNotNull { it.screenCapture }.forEach { capture ->
            database.getNativeSurveyDao().getNativeSurveyProcessedResponse(capture.id, false)
                ?.let { answers.addProperty(capture.id, it.responses.joinToString(",")) }
        }
        return answers
    }

    private fun surveyBlocks(reference: ProfileSurveyRequest): List<Block> =
        storedSurvey(reference)?.pages.orEmpty().flatMap { it.blocks.orEmpty() }

    /** The questions of [blocks] (only the profile ones, if [profileOnly]) that have a processed answer, each with it. */
    private fun answeredQuestions(blocks: List<Block>, profileOnly: Boolean) =
        blocks.mapNotNull { it.question }.filter { !profileOnly || it.isProfile == true }.mapNotNull { question ->
            database.getNativeSurveyDao().getNativeSurveyProcessedResponse(question.id!!, question.isProfile == true)?.let { question to it }
        }

    // capture

    /** A capture page's answer is complete as soon as it is captured: kept with the survey's answers. */
    suspend fun saveCaptureResponses(request: Int, responses: List<InProcessSurveyResponse>): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, responses) {
            database.getNativeSurveyDao().saveNativeSurveyProcessedResponses(
                responses.map { SurveyResponse(it.questionId, it.responses.orEmpty(), it.isProfileItem) }
            )
        }

    /**
     * The apps used in the request's interval, read from the device's UsageStatsManager (packages
     * in packageToFilter left out), as the ExportUsageStats the survey sends.
     */
    suspend fun getAppsUsageStatsData(request: Int, appUsageStatsRequest: AppUsageStatsRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, appUsageStatsRequest) {
            val context = AppPreferences.appContext
            val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val stats = manager.queryUsageStats(
                appUsageStatsRequest.usageStatsInterval.intervalTypeFromUsageStats,
                appUsageStatsRequest.startDate,
                appUsageStatsRequest.endDate
            ).orEmpty().filter { it.packageName !in appUsageStatsRequest.packageToFilter }
            ExportUsageStats(
                usageStatsInterval = appUsageStatsRequest.usageStatsInterval,
                intervalStartTime = appUsageStatsRequest.startDate,
                intervalEndTime = appUsageStatsRequest.endDate,
                appUsageStats = stats.map { usage ->
                    val label = try {
                        context.packageManager.getApplicationLabel(
                            context.packageManager.getApplicationInfo(usage.packageName, 0)
                        ).toString()
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    UsageStatsLabelWrapper(
                        label,
                        UsageStatsWrapper(
                            usage.packageName, usage.firstTimeStamp, usage.lastTimeStamp, usage.lastTimeUsed, 0,
                            usage.totalTimeInForeground, null, usage.lastTimeVisible, usage.totalTimeVisible,
                            usage.lastTimeForegroundServiceUsed, usage.totalTimeForegroundServiceUsed, null
                        )
                    )
                }.sorted()
            )
        }

    /** Writes the usage stats as JSON to a file of the app's "USAGE" folder, given back as the Media to upload. */
    suspend fun exportUsageStatsToFile(request: Int, exportUsageStats: ExportUsageStats): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, exportUsageStats) {
            val file = File(AppUtils.getFileDirectory("USAGE"), "usage_stats_${exportUsageStats.intervalEndTime}.json")
            file.writeText(exportUsageStats.toJson())
            Media(0, file.name, file.length(), file.lastModified(), "USAGE", Uri.fromFile(file)).apply {
                mediaType = "json"
                deviceFetchablePath = file.absolutePath
            }
        }

    /**
     * The recording's frames, one a second (at most 60), each kept as a PNG of the app's "FRAMES"
     * folder with the text read from it beside it (FRAME.txt), and checked against the validation:
     * every positive marker ("keys") in the text and no negative marker. The text recogniser
     * is a stand-in (stubs/textrecognition).
     */
    suspend fun getContentValidationResults(request: Int, validationRequest: ContentValidationRequest): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, validationRequest) {
            val folder = AppUtils.getFileDirectory("FRAMES")
            folder.listFiles()?.forEach { it.delete() }
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(AppPreferences.appContext, validationRequest.mediaFile.contentURI)
                val seconds = (validationRequest.mediaFile.duration / 1000).coerceIn(0, 59)
                (0..seconds).mapNotNull { second ->
                    val frame = retriever.getFrameAtTime(second * 1_000_000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        ?: return@mapNotNull null
                    val file = File(folder, "frame_%03d.png".format(second))
                    file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    val text = TextRecognizer.recognize(frame)
                    File(folder, file.name + ".txt").writeText(text)
                    FrameValidationResponse(file.name, validateText(text, validationRequest.checkContentValidation)).apply {
                        processedText = text
                        fileURI = Uri.fromFile(file)
                    }
                }
            } finally {
                retriever.release()
            }
        }

    /** The text read from a frame of [getContentValidationResults]. */
    suspend fun getProcessedText(request: Int, uriPath: Uri): Result<ResponseMessage> =
        remoteCall(Dispatchers.IO, request, uriPath) {
            File(uriPath.path!! + ".txt").readText()
        }

    private fun validateText(text: String, validation: Validation): FrameValidationContentResponse {
        val params = validation.params
        val keys = params?.getAsJsonArray("keys")?.map { it.asString }.orEmpty()
        val negative = params?.getAsJsonObject("negative_markers")?.getAsJsonArray("keys")?.map { it.asString }.orEmpty()
        return when {
            keys.any { !text.contains(it, ignoreCase = true) } ->
                FrameValidationContentResponse(false, FrameValidationErrorType.POSITIVE_MARKERS_NOT_FOUND)
            negative.any { text.contains(it, ignoreCase = true) } ->
                FrameValidationContentResponse(false, FrameValidationErrorType.NEGATIVE_MARKERS_FOUND)
            else -> FrameValidationContentResponse(true)
        }
    }
}
