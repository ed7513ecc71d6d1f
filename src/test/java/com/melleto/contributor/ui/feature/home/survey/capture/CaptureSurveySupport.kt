package com.melleto.contributor.ui.feature.home.survey.capture

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.Category
import com.melleto.contributor.data.entity.Label
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** A survey whose page is a capture block, opened in the survey screen. */
object CaptureSurveySupport {
    /**
     * Keeps a one-page survey whose page is the capture block [block], under the survey category
     * ref [ref], as the survey screen keeps the surveys it opens.
     */
    fun keepCaptureSurvey(context: Context, ref: String, block: Block) = runBlocking(Dispatchers.IO) {
        AppComponent.provideDatabase(context).getNativeSurveyDao().saveNativeSurvey(
            ProfileSurvey(Category(ref = ref), false, ref, null, listOf(Page(listOf(block))), Label("Capture"))
        )
    }

    /** The survey screen's intent for the kept survey [ref]. */
    fun surveyIntent(context: Context, ref: String): Intent =
        Intent(context, SurveyActivity::class.java)
            .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "PROFILE_SURVEY")
            .putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME", "survey_category_ref")
            .putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE", ref)
            .putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE", "PROFILE_SURVEY")

    /** A tap on a link of the instructions page in [root]. */
    fun tapInstructionsLink(root: View, url: String) {
        val webView = root.findViewById<WebView>(R.id.webViewCaptureInstructions)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

}
