package com.melleto.contributor.ui.feature.home.survey.capture

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.google.gson.JsonParser
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.Instructions
import com.melleto.contributor.data.entity.Label
import com.melleto.contributor.data.entity.ScreenCapture
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobFragment
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCaptureInstructionsFragment
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.result.OAuthCaptureResultFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OAuthCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    /** Taps the start link and answers the Twitter sign-in request with [resultCode] and [data]. */
    private fun signInToTwitter(survey: SurveyActivity, resultCode: Int, data: Intent?) {
        waitUntil { survey.findViewById<android.webkit.WebView>(R.id.webViewCaptureInstructions) != null }
        CaptureSurveySupport.tapInstructionsLink(survey.window.decorView, "app://job-engine/start-twitter-capture")
        waitUntil { shadowOf(survey).peekNextStartedActivityForResult() != null }
        val request = shadowOf(survey).nextStartedActivityForResult
        assertEquals(140, request.requestCode)
        shadowOf(survey).receiveResult(request.intent, resultCode, data)
        waitUntil { survey.findViewById<TextView>(R.id.tvAuthCaptureResultTitle) != null }
    }

    @Test
    fun theTwitterSessionIsRecordedWithTheOffersAnswers() {
        server.state().offers[106] = server.state().offers[101]!!.deepCopy().apply {
            addProperty("id", 106); addProperty("guid", "off-106")
            add("questions", JsonParser.parseString("""[{"id":"twitter_capture","type":"oauth_capture","screen_capture":
                |{"id":"twitter_capture","data_type":"Twitter","data_format":"oauth","app_name":"Twitter","data_type_logo":"",
                |"label":{"en":"Twitter"},"show_instructions":true,"instructions":{"android":{"en":"{base}pages/twitter"}}}}]""".trimMargin()))
        }
        val job = Robolectric.buildActivity(JobActivity::class.java, Intent(context, JobActivity::class.java)
            .putExtra(JobActivity.EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY, true).putExtra(JobActivity.EXTRA_ARGUMENTS_OFFEER_ID, "106"))
            .setup().get()
        waitUntil { job.supportFragmentManager.findFragmentByTag(JobFragment::class.java.simpleName)?.view != null }
        job.findViewById<View>(R.id.btnJobStartJob).performClick()
        waitUntil { shadowOf(job).peekNextStartedActivityForResult() != null }
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(job).nextStartedActivityForResult.intent).setup().get()

        signInToTwitter(survey, Activity.RESULT_OK, Intent().putExtra("tk", "token-7").putExtra("ts", "secret-7").putExtra("user_id", 77L))
        survey.findViewById<Button>(R.id.btnAuthCaptureAction).performClick()

        val user = server.account
        waitUntil { user.workshopResponses[106] != null && user.offerStatus[106] == "completed" }
        val captured = JsonParser.parseString(user.workshopResponses[106]!!["twitter_capture"].asString).asJsonObject
        assertEquals("77", captured["twitter_user_id"].asString)
        assertEquals("token-7", captured["user_access_token"].asString)
        assertEquals("secret-7", captured["user_secret_key"].asString)
    }

    /** A sign-in that comes back without a session shows the failure and leads back to the instructions. */
    @Test
    fun aRefusedSignInShowsTheFailureAndLeadsBackToTheInstructions() {
        val capture = ScreenCapture(
            "twitter_capture", "Twitter", "oauth", "Twitter", "", Label("Twitter"), true,
            Instructions(Label(server.baseUrl() + "instructions/twitter"))
        )
        CaptureSurveySupport.keepCaptureSurvey(context, "oauth-capture", Block(screenCapture = capture, type = "oauth_capture"))
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, CaptureSurveySupport.surveyIntent(context, "oauth-capture"))
            .setup().get()
        activity.navigateToPage(SurveyPage(0, 0, "oauth_capture"), 1)

        signInToTwitter(activity, Activity.RESULT_CANCELED, null)
        assertEquals("Contributor could not connect", activity.findViewById<TextView>(R.id.tvAuthCaptureResultTitle).text.toString())
        val action = activity.findViewById<Button>(R.id.btnAuthCaptureAction)
        assertEquals("Try again", action.text.toString())

        action.performClick()
        val page = activity.supportFragmentManager.fragments.single { it.isVisible }
        waitUntil { page.childFragmentManager.fragments.lastOrNull() is OAuthCaptureInstructionsFragment }
        assertEquals(OAuthCaptureInstructionsFragment::class.java.simpleName, page.childFragmentManager.fragments.last().tag)
        assertNull(page.childFragmentManager.fragments.firstOrNull { it is OAuthCaptureResultFragment && it.isAdded && it.isVisible })
        assertNull(runBlocking(Dispatchers.IO) {
            AppComponent.provideDatabase(context).getNativeSurveyDao().getNativeSurveyProcessedResponse("twitter_capture", false)
        })
    }
}
