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
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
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
}
