package com.melleto.contributor.ui.feature.home.survey.capture

import android.view.View
import android.webkit.WebView
import com.google.gson.JsonParser
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.completeWelcomeSteps
import com.melleto.contributor.ui.feature.home.home
import com.melleto.contributor.ui.feature.home.startOffer
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A workshop offer whose page is a capture block, taken from the feed into the survey screen. */
object CaptureSurveySupport {
    /**
     * Puts offer 106 "Capture" at the top of the feed: a workshop survey like the seed's 101 whose one
     * page is a [type] block of the screen capture [capture] (JSON); opens it from the feed and starts it.
     */
    fun openCaptureOffer(server: Backend, type: String, capture: String): SurveyActivity {
        server.completeWelcomeSteps()
        server.state().offers[106] = server.state().offers[101]!!.deepCopy().apply {
            addProperty("id", 106); addProperty("guid", "off-106"); addProperty("title", "Capture"); addProperty("priority", 50)
            add("questions", JsonParser.parseString("""[{"type":"$type","screen_capture":$capture}]"""))
        }
        return Robolectric.buildActivity(SurveyActivity::class.java, startOffer(home(), "Capture").second.intent).setup().get()
    }

    /** A tap on a link of the instructions page in [root]. */
    fun tapInstructionsLink(root: View, url: String) {
        val webView = root.findViewById<WebView>(R.id.webViewCaptureInstructions)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

}
