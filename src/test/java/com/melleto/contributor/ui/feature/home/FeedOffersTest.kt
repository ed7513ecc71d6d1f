package com.melleto.contributor.ui.feature.home

import android.view.View
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity
import com.melleto.contributor.ui.feature.home.my_data.usage.grantEveryUsagePermission
import com.melleto.contributor.ui.feature.home.my_data.usage.removeUserCertificate
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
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

    @Test
    fun anOfferOpensItsJobScreenWhereDecliningLeavesTheFeed() {
        val activity = home()
        val opened = tapRow(activity, "Travel plans")
        val job = Robolectric.buildActivity(JobActivity::class.java, opened).setup().get()
        // Start showing means the offer's details have loaded; declining before that would tap a
        // screen still loading.
        waitUntil { job.findViewById<View?>(R.id.btnJobStartJob)?.isShown == true }

        job.findViewById<View>(R.id.tvJobDeclineOffer).performClick()
        waitUntil { job.isFinishing }
        // The job screen's result reaches home only through this call.
        handBack(job, activity)
        waitUntil { session.account.offerStatus[102] == "declined" }
        // Rows are matched by prefix because a row's first text can carry more after the title.
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Travel plans") } }

        // The usage story, with every permission granted, opens the running-usage details.
        UMSDK.activateSDK()
        // With the SDK active and every permission granted, the story's row opens
        // UsageStartedActivity, which must show the collection details title.
        grantEveryUsagePermission(context)
        // stories = true makes tapRow look inside the feed list's first child, itself a
        // RecyclerView.
        val usage = Robolectric.buildActivity(UsageStartedActivity::class.java, tapRow(activity, "Share app usage", stories = true)).setup().get()
        waitUntil { usage.shows(context.getString(R.string.label_usage_collection_details_title)) }
    }

    @Test
    fun aPartnerSetupOfferOpensThePartnersConnectPage() {
        val partners = Robolectric.buildActivity(SurveyPartnersActivity::class.java, tapRow(home(), "Connect Dynata")).setup().get()
        waitUntil { partners.shows("Dynata will receive 2 of your profile items") }
    }

    @Test
    fun anEmbeddedSurveyAnsweredAndCompletedLeavesTheFeed() {
        val activity = home()
        val (job, started) = startOffer(activity, "Your household")
        // The job screen was opened as an embedded survey, so Start leads into SurveyActivity.
        assertEquals("EMBEDDED_SURVEY", job.intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE"))
        waitUntil { session.account.offerStatus[104] == "started" }
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, started.intent).setup().get()
        // One choice per page, two pages; answer waits for each page before tapping.
        answer(survey, "Just me")
        answer(survey, "Dog")
        // After the last page the survey starts the completion screen for a result.
        waitUntil { shadowOf(survey).peekNextStartedActivityForResult() != null }
        val completion = Robolectric.buildActivity(JobCompletionActivity::class.java, shadowOf(survey).nextStartedActivityForResult.intent).setup().get()
        waitUntil { completion.findViewById<View?>(R.id.btnJobCompletionContinue)?.isShown == true }
        completion.findViewById<View>(R.id.btnJobCompletionContinue).performClick()
        waitUntil { completion.isFinishing }

        // Results go back innermost first: completion to survey, survey to job, job to home.
        handBack(completion, survey)
        handBack(survey, job)
        handBack(job, activity)
        // The choice shown as "Just me" is stored as "1" under household_size, so the answer is
        // checked by value, not label.
        assertEquals("1", session.account.answers["household_size"]!!.asString)
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Your household") } }
    }
}
