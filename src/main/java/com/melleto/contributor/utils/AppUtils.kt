package com.melleto.contributor.utils

import android.app.job.JobScheduler
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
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
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
import java.io.File
import logging.Logger
import java.util.Locale
import kotlin.jvm.internal.Ref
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

    /**
     * Colours a view with the community colour: a button's background (its text white), an edit
     * text's line and cursor handle, a check box's box, a text's text, an image's tint, a progress bar.
     */
    fun applyCommunityThemeForView(view: View, color: Int) {
        val tint = ColorStateList.valueOf(color)
        when (view) {
            is CompoundButton -> view.buttonTintList = tint
            is Button -> { view.backgroundTintList = tint; view.setTextColor(Color.WHITE) }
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

    // landing
    /** Background of the intro screen before a community's own colour is known. */
    val introScreenColor: String get() = defaultCommunity.colorProperties.introScreenBackground

    /** The join URL an AppsFlyer invite link carries in its join_url parameter, or null. */
    fun extractAppsFlyerAppInviteParams(url: String): String? =
        android.net.Uri.parse(url).getQueryParameter("join_url")

    /** Keeps the first launch's deep link ("link" or "af_dp") as launch_url. */
    fun generateAppsFlyerAppInviteParamsForFirstLaunch(conversionData: Map<String, Any>) {
        (conversionData["link"] ?: conversionData["af_dp"])?.let {
            AppPreferences.putValue(AppPreferences.getSharedPreferences(), "launch_url", it.toString())
        }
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

    // settings
    /**
     * The empty ones of [textFields], each with its position among [allFields], in that order.
     */
    fun getEmptyFields(
        textFields: List<ContributorTextFieldLayout>,
        allFields: List<View>
    ): List<Pair<ContributorTextFieldLayout, Int>> =
        textFields.filter { it.editableField.text.isNullOrEmpty() }
            .map { it to allFields.indexOf(it) }
            .sortedBy { it.second }

    /** Colours a form view with the community colour [color] (a hex string). */
    fun applyCommunityThemeForTextFields(view: View, color: String) {
        if (view is ContributorTextFieldLayout) view.setPrimaryColor(color)
        else applyCommunityThemeForView(view, Color.parseColor(color))
    }
    // job

    /** True when the offer's expiry date has passed; an offer without one never expires. */
    fun isOfferExpire(expiryDate: String?): Boolean {
        if (expiryDate.isNullOrBlank()) return false
        return try {
            val format = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            format.timeZone = java.util.TimeZone.getTimeZone("UTC")
            format.parse(expiryDate.take(19))!!.before(java.util.Date())
        } catch (exception: Exception) {
            false
        }
    }

    /** The profile survey an embedded offer opens: its survey_id property, else the one in its url parameters. */
    fun extractProfileSurveyIdFromEmbeddedOffer(offer: com.melleto.contributor.data.api.response.OfferResponse): String? =
        offer.properties?.get("survey_id")?.takeIf { !it.isJsonNull }?.asString
            ?: offer.urlParameters?.split("&")?.map { it.split("=", limit = 2) }
                ?.firstOrNull { it.size == 2 && it[0] == "survey_id" }?.get(1)

    fun getURLLastPath(url: String): String? = android.net.Uri.parse(url).lastPathSegment

    // capture

    /** The size in MB, rounded to two decimals: 1572864 bytes give "1.5". */
    fun getFileSizeRoundedInMB(sizeInBytes: Long): String =
        java.math.BigDecimal(sizeInBytes / (1024.0 * 1024.0)).setScale(2, java.math.RoundingMode.HALF_UP)
            .stripTrailingZeros().toPlainString()

    /**
     * The average upload speed in megabits per second over the progress records of one upload,
     * from the first record to the last, to two decimals; "0" until two records are apart in time.
     */
    fun calculateApproxTransferSpeed(records: List<com.melleto.contributor.data.api.request.TransferMediaRecord>): String {
        val first = records.firstOrNull() ?: return "0"
        val last = records.last()
        val millis = last.systemStartTimeLongMS - first.systemStartTimeLongMS
        if (millis <= 0) return "0"
        val megabits = (last.transferredBytes - first.transferredBytes) * 8 / 1_000_000.0
        return java.math.BigDecimal(megabits / (millis / 1000.0)).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
    }
}
