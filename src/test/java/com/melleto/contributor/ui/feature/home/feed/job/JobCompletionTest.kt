package com.melleto.contributor.ui.feature.home.feed.job

import android.view.ViewGroup
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.offer
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.startWithOffer
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.production.R
import com.willy.ratingbar.ScaleRatingBar
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobCompletionTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theRatingAndTheChosenTagsAreSent() {
        val activity = startWithOffer<JobCompletionActivity>(offer(context, "102")) {
            putExtra("EXTRA_ARGUMENTS_SURVEY_TYPE", SurveyCompleteResponse("completed", "You earned 400 points", true))
        }
        waitUntil { shows(activity.window.decorView, "You earned 400 points") }
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.formatter_balance_msr, 400)))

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
