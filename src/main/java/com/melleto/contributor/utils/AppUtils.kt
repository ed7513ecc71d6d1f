package com.melleto.contributor.utils

import android.app.job.JobScheduler
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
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
import java.io.File
import logging.Logger
import java.util.Locale
import kotlin.jvm.internal.Ref
import android.graphics.Color
import com.melleto.contributor.data.entity.UserNotification
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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

    /**
     * The headers every app web view sends: the signed-in user's access token and the language.
     */
    val webViewHeaders: Map<String, String>?
        @JvmName("webViewHeadersMap") get() = mapOf(
            "Authorization" to "Bearer ${AppPreferences.getSharedPreferences().getString("access", "")}",
            "Accept-Language" to getLanguageTag()
        )

    fun getWebViewHeaders() = webViewHeaders

    /**
     * Colours a view with the community colour: a button's background, an edit text's line and
     * cursor handle, a check box's box, a text's text, an image's tint, a progress bar.
     */
    fun applyCommunityThemeForView(view: View, color: Int) {
        val tint = ColorStateList.valueOf(color)
        when (view) {
            is CompoundButton -> view.buttonTintList = tint
            is Button -> view.backgroundTintList = tint
            is EditText -> view.backgroundTintList = tint
            is TextView -> view.setTextColor(color)
            is ImageView -> view.imageTintList = tint
            is ProgressBar -> view.indeterminateTintList = tint
            else -> view.backgroundTintList = tint
        }
    }

    /** The app's folder for files of [type] ("IMG": the downloaded community images), made on first use. */
    fun getFileDirectory(type: String): File =
        File(AppPreferences.appContext.filesDir, type).apply { mkdirs() }

    /** Forgets the signed-in user: the tokens and user id in the preferences. */
    fun logout() {
        listOf("access", "refresh", "user_id").forEach { AppPreferences.remove(it) }
    }

    /** Cancels the scheduled background job [jobId]. */
    fun stopJob(context: Context, jobId: Int) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(jobId)
    }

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

    // home
    /**
     * The feed's whole-page flow.
     */
    val defaultFeedPageFlow = NotificationAction(0, Any())

    /**
     * Notifications are for a signed-in user only.
     */
    fun canUserBeNotified(): Boolean =
        !AppPreferences.getSharedPreferences().getString("access", "").isNullOrEmpty()

    fun getNotificationColor(): Int = Color.parseColor(defaultCommunity.colorProperties.primary)

    /**
     * With no data job left running, usage collection stops.
     */
    fun performAdditionalBackgroundActionIfRequired(userNotification: UserNotification) {
        if (userNotification.runningDataJobs == "0") {
            UMSDK.deactivateSDK()
        }
    }
}
