package com.melleto.contributor.ui.feature.webview

import android.webkit.WebView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.offer
import com.melleto.contributor.TestSupport.startWithOffer
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebSurveyTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theMonitorsPropertiesReachTheOfferAndTheCompletionPageEndsTheSurvey() {
        val offer = offer(context, "102")
        // As the offer screen starts a web survey.
        val activity = startWithOffer<WebViewActivity>(offer) {
            putExtra("WEBVIEW_TITLE", offer.title).putExtra("WEBVIEW_URL", offer.url).putExtra("EXTRA_ARGUMENTS_PAGE_TYPE", 1)
        }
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
