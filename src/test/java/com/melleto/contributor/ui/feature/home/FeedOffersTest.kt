package com.melleto.contributor.ui.feature.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity
import com.melleto.contributor.ui.feature.home.my_data.usage.grantEveryUsagePermission
import com.melleto.contributor.ui.feature.home.my_data.usage.removeUserCertificate
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import com.quavatix.usagemonitor.android.UMSDK
import org.junit.After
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

    @After
    fun tearDown() = removeUserCertificate()

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Taps the row of the feed list (or of its stories, [stories]) that starts with [title]; the intent the feed starts. */
    private fun tapRow(activity: HomeActivity, title: String, stories: Boolean = false): Intent {
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith(title) } }
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rvUserFeeds).let { if (stories) it.getChildAt(0) as RecyclerView else it }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).firstOrNull()?.startsWith(title) == true }.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun anOfferOpensItsJobScreenWhereDecliningLeavesTheFeed() {
        val activity = home()
        val opened = tapRow(activity, "Travel plans")
        val job = Robolectric.buildActivity(JobActivity::class.java, opened).setup().get()
        waitUntil { job.findViewById<View?>(R.id.btnJobStartJob)?.isShown == true }

        job.findViewById<View>(R.id.tvJobDeclineOffer).performClick()
        waitUntil { job.isFinishing }
        shadowOf(activity).receiveResult(opened, shadowOf(job).resultCode, shadowOf(job).resultIntent)
        waitUntil { session.account.offerStatus[102] == "declined" }
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Travel plans") } }

        // The usage story, with every permission granted, opens the running-usage details.
        UMSDK.activateSDK()
        grantEveryUsagePermission(context)
        val usage = Robolectric.buildActivity(UsageStartedActivity::class.java, tapRow(activity, "Share app usage", stories = true)).setup().get()
        waitUntil { usage.shows(context.getString(R.string.label_usage_collection_details_title)) }
    }

    @Test
    fun aPartnerSetupOfferOpensThePartnersConnectPage() {
        val partners = Robolectric.buildActivity(SurveyPartnersActivity::class.java, tapRow(home(), "Connect Dynata")).setup().get()
        waitUntil { partners.shows("Dynata will receive 2 of your profile items") }
    }

    @Test
    fun anEmbeddedSurveyAcceptedIsMarkedStarted() {
        val activity = home()
        val survey = tapRow(activity, "Your household")
        // The survey's screen answers 200 with the offer it was handed.
        shadowOf(activity).receiveResult(survey, 200, Intent().putExtras(survey))

        assertEquals("EMBEDDED_SURVEY", survey.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE"))
        waitUntil { session.account.offerStatus[104] == "started" }
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Your household") } }
    }
}
