package com.melleto.contributor.utils

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.api.response.ProofOfProfile
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.ext.launchTask
import logging.Logger
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * App-wide helpers shared by the screens, the data layer and the background work.
 */
object AppUtils {

    /**
     * The community a fresh install belongs to until an invite names another.
     */
    var defaultCommunity: Community = Community(
        access = "public",
        colorProperties = Community.ColorProperties("#5D38FA", "#FFFFFF", "#5D38FA", "#FFFFFF", "#FFC107", "#5D38FA"),
        communityId = 1,
        imageProperties = Community.ImageProperties("", "", "", ""),
        name = "Contributor",
        redemptionType = "gift_card",
        royaltyPercentageFromRate = "0",
        slug = "msr-community",
        textProperties = Community.TextProperties()
    )

    fun getLanguageTag(): String = Locale.getDefault().toLanguageTag()

    // wallet

    /**
     * What the points are called after an amount: "2500 points".
     */
    fun getMSRCreditsText(): String = " points"

    /**
     * Fetches the pending qualifications from [source] and matches them against the profile.
     */
    fun checkForPendingQualifications(context: Context, source: String) {
        launchTask {
            fetchQualifications(AppComponent.provideProfileRepository(context), source, context)
        }
    }

    /**
     * Acknowledges each pending proof of profile under [source], and sends the success callback
     * of each whose targeting the stored profile answers meet.
     */
    fun matchTargeting(context: Context, proofOfProfiles: ArrayList<*>, source: String) {
        launchTask {
            val repository = AppComponent.provideProfileRepository(context)
            val user = Ref.ObjectRef<User>()
            val surveyResponses = Ref.ObjectRef<List<SurveyResponse>>()
            user.element = (fetchResponseTwo(repository) as? Result.Success)?.data?.responseData as? User ?: return@launchTask
            @Suppress("UNCHECKED_CAST")
            surveyResponses.element = (fetchResponseOne(repository) as? Result.Success)?.data?.responseData as? List<SurveyResponse>
                ?: return@launchTask
            for (proofOfProfile in proofOfProfiles.filterIsInstance<ProofOfProfile>()) {
                val qualifications = AcknowledgeQualifications(proofOfProfile.sampleRequestId, source)
                AcknowledgeQualificationAction(context, qualifications, proofOfProfile)()
                applyMatchingProofOfProfileTarget(proofOfProfile, surveyResponses.element,
                    ProofOfProfileCallbackBuilder(qualifications, user, proofOfProfile, surveyResponses, context))
            }
        }
    }

    fun performAckQualification(context: Context, qualifications: AcknowledgeQualifications, userId: Int, callBackUrl: String) {
        launchTask {
            AckQualificationCoroutine(AppComponent.provideProfileRepository(context), qualifications).run()
        }
    }

    suspend fun performProofOfProfileSuccess(context: Context, callback: ProofOfProfileSuccessCallbackWrapper) {
        ProofOfProfileSuccessCoroutine(AppComponent.provideProfileRepository(context), callback).run()
    }

    /**
     * The targeting is a JSON object of profile item to the answers that qualify, e.g.
     * {"gender":["female"],"household_size":["2","3+"]}: [onMatch] runs when every item has a
     * stored answer among its qualifying ones.
     */
    fun applyMatchingProofOfProfileTarget(proofOfProfile: ProofOfProfile, surveyResponses: List<SurveyResponse>, onMatch: () -> Unit) {
        val targeting = try {
            JsonParser.parseString(proofOfProfile.targeting).asJsonObject
        } catch (exception: Exception) {
            Logger.error(exception)
            return
        }
        val matches = targeting.keySet().all { item ->
            val qualifying = targeting.get(item).let { if (it.isJsonArray) it.asJsonArray.map { v -> v.asString } else listOf(it.asString) }
            surveyResponses.firstOrNull { it.questionId == item }?.responses?.any { it in qualifying } == true
        }
        if (matches) onMatch()
    }

    fun getCommunityIds(communities: List<Community?>): List<String> = communities.mapNotNull { it?.communityId?.toString() }

    /**
     * The stored answers of the quota items, as {"item":"answer, answer"}.
     */
    fun getQuotaItems(quotaItems: List<String>, surveyResponses: List<SurveyResponse>): JsonObject =
        JsonParser.parseString(
            surveyResponses.filter { it.questionId in quotaItems }.joinToString(",", "{", "}") { it.toQuoteEscapedNameValuePair() }
        ).asJsonObject

    /**
     * The profile update sent after a survey: a periodic one, or one for the survey just answered.
     */
    fun getNetworkVoteType(isIntervaled: Boolean): JsonObject = JsonObject().apply {
        addProperty("type", if (isIntervaled) "periodic-update" else "survey-update")
    }
}
