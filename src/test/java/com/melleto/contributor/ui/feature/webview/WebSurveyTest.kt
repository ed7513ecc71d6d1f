/*
 * Runs one web survey offer from the home feed to its end. The offer screen is built from the
 * intent the feed started, and the monitor script's report is pushed back through the evaluate
 * callback. The completion callback's answer is then fed to the page bridge, and the completion
 * screen's rating is sent. Each step is checked against the test backend, whose offer status goes
 * from started to completed. Finally the results are handed back screen by screen until the feed
 * drops the offer.
 */
package com.melleto.contributor.ui.feature.webview

import android.view.ViewGroup
import android.webkit.WebView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.completeWelcomeSteps
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.home
import com.melleto.contributor.ui.feature.home.startOffer
import com.willy.ratingbar.ScaleRatingBar
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class WebSurveyTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theMonitorsPropertiesReachTheOfferAndTheCompletionPageEndsTheSurvey() {
        server.completeWelcomeSteps()
        val home = home()
        val (job, started) = startOffer(home, "Travel plans")
        assertEquals(103, started.requestCode)
        // Offer 102 is the one titled Travel plans, and starting it from the feed marks it started
        // before any page loads.
        assertEquals("started", server.account.offerStatus[102])
        val offer = started.intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")!!
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        val view = activity.findViewById<WebView>(R.id.webView)
        val webView = shadowOf(view)
        // Robolectric runs no pages, so the test waits for the load request and then plays the
        // page's callbacks by hand.
        waitUntil { webView.lastLoadedUrl == server.baseUrl() + "cb/survey/102" }

        // The page loads; the monitor script goes in, then its function reports.
        webView.webViewClient.onPageFinished(view, offer.url)
        // Answers the script injection with null; the app then evaluates the report call, whose
        // arguments 5102 and 1 match the srid and cid sent to the completion callback below.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals("reportProgress('5102','1')", webView.lastEvaluatedJavascript)
        // The JSON the page would return is stored by the backend under the key off-102.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("{\"progress\":\"page-3\"}")
        waitUntil { server.account.jsProps["off-102"]?.has("progress") == true }
        assertEquals("page-3", server.account.jsProps["off-102"]!!["progress"].asString)

        // The survey sends the browser to the completion callback, whose answer the page shows.
        val answer = URL("${offer.completedCallbackUrl}?srid=5102&cid=1").readText()
        (webView.getJavascriptInterface("HTMLOUT") as WebViewActivity.JsHtmlBridge)
            .processHTML("<head><head></head><body><pre>$answer</pre></body></head>")
        // The completion page must make this screen start the next one for a result, and that
        // intent is reused below to build it.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals("completed", server.account.offerStatus[102])

        // The completion screen shows the earnings; the rating and the chosen tag are sent.
        val completion = Robolectric.buildActivity(JobCompletionActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        waitUntil { completion.shows("You earned 400 points") }
        assertTrue(texts(completion.window.decorView).contains(context.getString(R.string.formatter_balance_msr, 400)))
        // Index 3 is the fourth star, which the backend later records as an overall rating of 4.
        completion.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(3).performClick()
        (completion.findViewById<TagFlowLayout>(R.id.flTagView) as ViewGroup).getChildAt(1).performClick()
        completion.findViewById<android.view.View>(R.id.btnJobCompletionContinue).performClick()
        waitUntil { completion.isFinishing }
        val rating = server.account.ratings.single()
        assertEquals(5102, rating["sample_request_id"].asInt)
        assertEquals(4, rating["overall_rating"].asInt)
        // Quick is the tag at index 1 of the flow layout, clicked above.
        assertEquals("Quick", rating["rating_items"].asJsonArray[0].asString)

        // Each screen hands its result back, and the feed lets the offer go.
        handBack(completion, activity)
        handBack(activity, job)
        handBack(job, home)
        waitUntil { texts(home.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Travel plans") } }
    }
}
