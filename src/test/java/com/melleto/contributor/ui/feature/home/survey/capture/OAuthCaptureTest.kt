/*
 * Covers the OAuth capture page of a workshop survey for Twitter, opened as capture offer 106
 * through CaptureSurveySupport. signInToTwitter taps the instructions link and checks that the
 * sign-in is started for a result with request code 140. It then feeds back the given result and
 * waits for the result page. The first test signs in and expects offer 106 to be completed with
 * the session's user id, token and secret as one JSON answer. The second cancels and expects a
 * retry path back to the instructions with nothing stored. The third has no instructions and
 * expects back to raise a leave dialog.
 */
package com.melleto.contributor.ui.feature.home.survey.capture

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.AppComponent
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.settle
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCaptureFragment
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCaptureInstructionsFragment
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.result.OAuthCaptureResultFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class OAuthCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    /** Taps the start link and answers the Twitter sign-in request with [resultCode] and [data]. */
    private fun signInToTwitter(survey: SurveyActivity, resultCode: Int, data: Intent?) {
        // The link lives in the instructions web view, so that view must exist before the tap.
        waitUntil { survey.findViewById<android.webkit.WebView>(R.id.webViewCaptureInstructions) != null }
        CaptureSurveySupport.tapInstructionsLink(survey.window.decorView, "app://job-engine/start-twitter-capture")
        // peek leaves the start queued, so the next line can take it and read its request code.
        waitUntil { shadowOf(survey).peekNextStartedActivityForResult() != null }
        val request = shadowOf(survey).nextStartedActivityForResult
        assertEquals(140, request.requestCode)
        // Delivers resultCode and data to the activity's result callback, as though the started
        // sign-in screen had finished.
        shadowOf(survey).receiveResult(request.intent, resultCode, data)
        // The result title appears for success and failure alike, so this only marks that the
        // result page has replaced the instructions.
        waitUntil { survey.findViewById<TextView>(R.id.tvAuthCaptureResultTitle) != null }
    }

    /**
     * show_instructions is true and an instructions page is given, so tests using this JSON start
     * on the web view. The third test's JSON turns instructions off and gives none.
     */
    private val twitter = """{"id":"twitter_capture","data_type":"Twitter","data_format":"oauth","app_name":"Twitter",
        |"data_type_logo":"","label":{"en":"Twitter"},"show_instructions":true,"instructions":{"android":{"en":"{base}pages/twitter"}}}""".trimMargin()

    @Test
    fun theTwitterSessionIsRecordedWithTheOffersAnswers() {
        val survey = CaptureSurveySupport.openCaptureOffer(server, "oauth_capture", twitter)
        // The extras tk, ts and user_id come back as token, secret and user id. user_id is passed
        // as a Long and is expected as the string 77.
        signInToTwitter(survey, Activity.RESULT_OK, Intent().putExtra("tk", "token-7").putExtra("ts", "secret-7").putExtra("user_id", 77L))
        survey.findViewById<Button>(R.id.btnAuthCaptureAction).performClick()

        val user = server.account
        // The answer is stored under the page id twitter_capture as a JSON string, which is parsed
        // below.
        waitUntil { user.workshopResponses[106] != null && user.offerStatus[106] == "completed" }
        val captured = JsonParser.parseString(user.workshopResponses[106]!!["twitter_capture"].asString).asJsonObject
        assertEquals("77", captured["twitter_user_id"].asString)
        assertEquals("token-7", captured["user_access_token"].asString)
        assertEquals("secret-7", captured["user_secret_key"].asString)
    }

    /** A sign-in that comes back without a session shows the failure and leads back to the instructions. */
    @Test
    fun aRefusedSignInShowsTheFailureAndLeadsBackToTheInstructions() {
        val activity = CaptureSurveySupport.openCaptureOffer(server, "oauth_capture", twitter)
        signInToTwitter(activity, Activity.RESULT_CANCELED, null)
        // A cancelled result with null data is shown as a failed connection.
        assertEquals("Contributor could not connect", activity.findViewById<TextView>(R.id.tvAuthCaptureResultTitle).text.toString())
        val action = activity.findViewById<Button>(R.id.btnAuthCaptureAction)
        assertEquals("Try again", action.text.toString())

        action.performClick()
        // The one visible top-level fragment hosts the page. Its child fragments switch between
        // the instructions and the result.
        val page = activity.supportFragmentManager.fragments.single { it.isVisible }
        waitUntil { page.childFragmentManager.fragments.lastOrNull() is OAuthCaptureInstructionsFragment }
        // Try again must put the instructions fragment last on the page's child fragments, tagged
        // with its simple class name.
        assertEquals(OAuthCaptureInstructionsFragment::class.java.simpleName, page.childFragmentManager.fragments.last().tag)
        // The result fragment may stay in the manager, but it must no longer be both added and
        // visible.
        assertNull(page.childFragmentManager.fragments.firstOrNull { it is OAuthCaptureResultFragment && it.isAdded && it.isVisible })
        // No processed response exists for twitter_capture, so the failed sign-in stored nothing.
        assertNull(runBlocking(Dispatchers.IO) {
            AppComponent.provideDatabase(context).getNativeSurveyDao().getNativeSurveyProcessedResponse("twitter_capture", false)
        })
    }

    /** Back on a Twitter page that has no instructions asks whether to leave the job. */
    @Test
    fun backOnAPageWithoutInstructionsAsksToLeave() {
        val survey = CaptureSurveySupport.openCaptureOffer(server, "oauth_capture", """{"id":"twitter_capture","data_type":"Twitter",
            |"data_format":"oauth","app_name":"Twitter","data_type_logo":"","label":{"en":"Twitter"},"show_instructions":false}""".trimMargin())
        // Without instructions the page opens straight on OAuthCaptureFragment, whose view must
        // exist before back is pressed.
        waitUntil { survey.supportFragmentManager.fragments.any { it is OAuthCaptureFragment && it.view != null } }
        settle()

        survey.onBackPressed()

        // Back does not leave at once: an AlertDialog must be showing.
        assertTrue((ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true)
    }
}
