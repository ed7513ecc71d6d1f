package com.melleto.contributor.ui.feature.home.survey.capture

import android.widget.Button
import android.widget.TextView
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.Instructions
import com.melleto.contributor.data.entity.Label
import com.melleto.contributor.data.entity.ScreenCapture
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.ui.feature.home.survey.capture.CaptureTestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.OAuthCaptureInstructionsFragment
import com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.result.OAuthCaptureResultFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OAuthCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun signIn() {
        server = BackendServer.start(0)
        CaptureTestSupport.signIn(context, server)
    }

    @After
    fun stop() {
        server.stop()
        AppComponent.apiBaseUrl = null
    }

    /** Twitter's sign-in cannot be reached here (its stand-in refuses), so the page shows the failure and nothing is kept. */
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
        waitUntil { activity.findViewById<android.webkit.WebView>(R.id.webViewCaptureInstructions) != null }

        CaptureSurveySupport.tapInstructionsLink(activity.window.decorView, "app://job-engine/start-twitter-capture")

        waitUntil { activity.findViewById<TextView>(R.id.tvAuthCaptureResultTitle) != null }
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
