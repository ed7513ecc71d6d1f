package com.melleto.contributor.ui.feature.home.survey.capture

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.WebView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.AppComponent
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.ScreenCaptureFragment
import com.melleto.screenrecorder.ScreenRecorderService
import com.melleto.screenrecorder.listener.ScreenRecorderListener
import com.melleto.screenrecorder.utils.getRecordingFolderParent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class ScreenCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Before
    fun setUp() {
        // Play Services, which the instructions page asks for before recording
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"; longVersionCode = 201214000
        })
    }

    /** The page's script finishing the call the app made to it. */
    private fun answerScript(survey: SurveyActivity, function: String) {
        val webView = survey.findViewById<WebView>(R.id.webViewCaptureInstructions)
        // Waits until the app has evaluated JavaScript naming function, then answers its callback
        // with null as the script's return value, which lets the app carry on.
        waitUntil { shadowOf(webView).lastEvaluatedJavascript?.contains(function) == true }
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(null)
    }

    @Test
    fun theRecordingIsUploadedAndBecomesThePagesAnswer() {
        val survey = CaptureSurveySupport.openCaptureOffer(server, "screen_capture", """{"id":"screen_recording",
            |"data_type":"screen_recording","data_format":"video","data_type_logo":"","label":{"en":"Screen recording"},"show_instructions":true,
            |"instructions":{"android":{"en":"{base}pages/recording"}}}""".trimMargin())
        waitUntil { survey.findViewById<WebView>(R.id.webViewCaptureInstructions) != null }

        // start: the screen-capture consent is asked for and given, and the recorder service starts
        CaptureSurveySupport.tapInstructionsLink(survey.window.decorView, "app://job-engine/start-screen-recording")
        waitUntil { shadowOf(survey).peekNextStartedActivityForResult() != null }
        // The consent screen is started for a result. Answering RESULT_OK with an empty Intent
        // grants it.
        shadowOf(survey).receiveResult(shadowOf(survey).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        answerScript(survey, "showStopRecording")
        var start: Intent? = null
        // nextStartedService also takes the start off the queue, so each poll's result is kept in
        // start for the checks below.
        waitUntil { start = shadowOf(context).nextStartedService; start != null }
        assertEquals("START_RECORDING", start!!.action)
        // Robolectric does not run services that the app starts, so the recorded intent is driven
        // through create and startCommand by hand, with flags 0 and start id 1.
        Robolectric.buildService(ScreenRecorderService::class.java, start).create().startCommand(0, 1)

        // the recording ends: the device's projection has written the file the recorder watches
        CaptureSurveySupport.tapInstructionsLink(survey.window.decorView, "app://job-engine/stop-screen-recording")
        // The page fragment is taken here because it is also the ScreenRecorderListener that is
        // told below that recording is complete.
        val page = survey.supportFragmentManager.fragments.single { it is ScreenCaptureFragment }
        // The recorder must have left exactly one file under its folder; single() fails on none or
        // on several.
        val file = getRecordingFolderParent(context).walkTopDown().single { it.isFile }
        // 4096 bytes whose values run 0 to 255 and repeat. The upload's stored_bytes must match
        // this count.
        file.writeBytes(ByteArray(4096) { it.toByte() })
        (page as ScreenRecorderListener).onCompleteListener()
        // The page moves on to its upload step only after the showUpload call is answered.
        answerScript(survey, "showUpload")
        CaptureSurveySupport.tapInstructionsLink(survey.window.decorView, "app://job-engine/upload-recording")

        val uploads = server.account.uploads
        waitUntil { uploads.values.any { it.get("upload_status")?.asString == "completed" } }
        // single() also checks that exactly one upload was made.
        assertEquals(4096L, uploads.values.single().get("stored_bytes").asLong)
        val dao = AppComponent.provideDatabase(context).getNativeSurveyDao()
        // A processed response keyed by the page id screen_recording shows that the upload became
        // the page's answer.
        waitUntil { runBlocking(Dispatchers.IO) { dao.getNativeSurveyProcessedResponse("screen_recording", false) } != null }
    }
}
