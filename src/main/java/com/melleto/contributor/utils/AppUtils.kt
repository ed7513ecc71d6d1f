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
import com.melleto.contributor.data.entity.Community
import java.io.File
import java.util.Locale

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
