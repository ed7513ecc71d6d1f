package com.melleto.contributor.ui.feature.webview

import android.content.Intent
import android.webkit.WebView
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobTestSupport
import com.melleto.contributor.ui.feature.home.feed.job.JobTestSupport.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebSurveyTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun signIn() {
        server = BackendServer.start(0)
        JobTestSupport.signIn(context, server)
    }

    @After
    fun stop() {
        server.stop()
        AppComponent.apiBaseUrl = null
    }

    @Test
    fun theMonitorsPropertiesReachTheOfferAndTheCompletionPageEndsTheSurvey() {
        val offer = JobTestSupport.offer(context, "102")
        // As the offer screen starts a web survey.
        val activity = Robolectric.buildActivity(
            WebViewActivity::class.java,
            Intent(context, WebViewActivity::class.java)
                .putExtra("WEBVIEW_TITLE", offer.title)
                .putExtra("WEBVIEW_URL", offer.url)
                .putExtra("EXTRA_ARGUMENTS_PAGE_TYPE", 1)
                .putExtra("EXTRA_ARGUMENTS_DATA", offer)
        ).setup().get()
        val view = activity.findViewById<WebView>(R.id.webView)
        val webView = shadowOf(view)
        waitUntil { webView.lastLoadedUrl == offer.url }

        // The page loads; the monitor script goes in, then its function reports.
        webView.webViewClient.onPageFinished(view, offer.url)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals("reportProgress('5102','1')", webView.lastEvaluatedJavascript)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("{\"progress\":\"page-3\"}")
        waitUntil { server.state().users[1]!!.jsProps["off-102"]?.has("progress") == true }
        assertEquals("page-3", server.state().users[1]!!.jsProps["off-102"]!!["progress"].asString)

        // The survey sends the browser to the completion callback, whose answer the page shows.
        val answer = URL("${offer.completedCallbackUrl}?srid=5102&cid=1").readText()
        (webView.getJavascriptInterface("HTMLOUT") as WebViewActivity.JsHtmlBridge)
            .processHTML("<head><head></head><body><pre>$answer</pre></body></head>")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val completion = shadowOf(activity).nextStartedActivityForResult
        assertEquals(JobCompletionActivity::class.java.name, completion.intent.component?.className)
        assertEquals(
            "completed",
            completion.intent.getParcelableExtra<SurveyCompleteResponse>("EXTRA_ARGUMENTS_SURVEY_TYPE")!!.eventType
        )
        assertEquals("completed", server.state().users[1]!!.offerStatus[102])
    }
}
