package com.melleto.contributor.ui.feature.home.feed.job

import android.content.Intent
import android.view.ViewGroup
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobTestSupport.shows
import com.melleto.contributor.ui.feature.home.feed.job.JobTestSupport.waitUntil
import com.willy.ratingbar.ScaleRatingBar
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobCompletionTest {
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
    fun theRatingAndTheChosenTagsAreSent() {
        val offer = JobTestSupport.offer(context, "102")
        val activity = Robolectric.buildActivity(
            JobCompletionActivity::class.java,
            Intent(context, JobCompletionActivity::class.java)
                .putExtra("EXTRA_ARGUMENTS_SURVEY_TYPE", SurveyCompleteResponse("completed", "You earned 400 points", true))
                .putExtra("EXTRA_ARGUMENTS_DATA", offer)
        ).setup().get()
        waitUntil { shows(activity.window.decorView, "You earned 400 points") }
        assertTrue(shows(activity.window.decorView, context.getString(R.string.formatter_balance_msr, 400)))

        activity.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(3).performClick()
        val tags = activity.findViewById<TagFlowLayout>(R.id.flTagView)
        (tags as ViewGroup).getChildAt(1).performClick()
        activity.findViewById<android.view.View>(R.id.btnJobCompletionContinue).performClick()
        waitUntil { activity.isFinishing }

        val rating = server.state().users[1]!!.ratings.single()
        assertEquals(5102, rating["sample_request_id"].asInt)
        assertEquals(4, rating["overall_rating"].asInt)
        assertEquals("Quick", rating["rating_items"].asJsonArray[0].asString)
        assertEquals(200, shadowOf(activity).resultCode)
    }
}
