package com.melleto.contributor.ui.feature.home.feed.job

import android.content.Intent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.webview.WebViewActivity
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
class JobActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    /** Opened from a story, as the feed opens an offer by id. */
    private fun openOffer(id: String) = Robolectric.buildActivity(
        JobActivity::class.java,
        Intent(context, JobActivity::class.java)
            .putExtra(JobActivity.EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY, true)
            .putExtra(JobActivity.EXTRA_ARGUMENTS_OFFEER_ID, id)
    ).setup().get()

    private fun jobFragment(activity: JobActivity) =
        activity.supportFragmentManager.findFragmentByTag(JobFragment::class.java.simpleName)

    @Test
    fun startingAWebOfferReportsItStartedAndOpensItsSurveyPage() {
        val activity = openOffer("102")
        waitUntil { jobFragment(activity)?.view != null }

        activity.findViewById<android.view.View>(R.id.btnJobStartJob).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, started.intent.component?.className)
        assertEquals(103, started.requestCode)
        assertEquals(server.baseUrl() + "cb/survey/102", started.intent.getStringExtra("WEBVIEW_URL"))
        assertEquals("started", server.state().users[1]!!.offerStatus[102])
    }

    @Test
    fun anExpiredOfferIsRefused() {
        server.state().offers[101]!!.addProperty("expiry_date", "2020-01-01T00:00:00Z")

        val activity = openOffer("101")
        val message = context.getString(R.string.message_offer_not_available)
        waitUntil { shows(activity.window.decorView, message) }

        assertNull(jobFragment(activity))
    }

    @Test
    fun decliningAnOfferMarksItDeclinedAndReturnsIt() {
        val activity = openOffer("101")
        waitUntil { jobFragment(activity)?.view != null }

        activity.findViewById<android.view.View>(R.id.tvJobDeclineOffer).performClick()
        waitUntil { activity.isFinishing }

        assertEquals("declined", server.state().users[1]!!.offerStatus[101])
        assertEquals(102, shadowOf(activity).resultCode)
    }
}
