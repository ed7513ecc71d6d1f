package com.melleto.contributor.ui.feature.home

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.FeedAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class FeedOffersTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Before
    fun setUp() = session.completeWelcomeSteps()

    /** Taps the offer's row, and the offer's screen answers [resultCode] with the offer. */
    private fun openOfferAndReturn(activity: HomeActivity, title: String, resultCode: Int): Intent {
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith(title) } }
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rvUserFeeds)
        val offer = (list.adapter as FeedAdapter).items.filterIsInstance<OfferResponse>().first { it.title == title }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).firstOrNull()?.startsWith(title) == true }
        row.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, Intent().putExtra("EXTRA_ARGUMENTS_DATA", offer))
        return started.intent
    }

    @Test
    fun anOfferDeclinedOnItsScreenIsDeclinedAndLeavesTheFeed() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        openOfferAndReturn(activity, "Travel plans", 102)

        waitUntil { session.account.offerStatus[102] == "declined" }
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Travel plans") } }
    }

    @Test
    fun anEmbeddedSurveyAcceptedIsMarkedStarted() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val survey = openOfferAndReturn(activity, "Your household", 200)

        assertEquals("EMBEDDED_SURVEY", survey.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE"))
        waitUntil { session.account.offerStatus[104] == "started" }
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Your household") } }
    }
}
