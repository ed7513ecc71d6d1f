package com.melleto.contributor.ui.feature.home.survey

import android.content.Intent
import android.view.View
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.answer
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeSurveyTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun aWorkshopSurveyAnsweredToTheEndIsRecordedAndCompleted() {
        val job = Robolectric.buildActivity(
            JobActivity::class.java,
            Intent(context, JobActivity::class.java)
                .putExtra(JobActivity.EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY, true)
                .putExtra(JobActivity.EXTRA_ARGUMENTS_OFFEER_ID, "101")
        ).setup().get()
        waitUntil { job.supportFragmentManager.findFragmentByTag(JobFragment::class.java.simpleName)?.view != null }
        job.findViewById<View>(R.id.btnJobStartJob).performClick()
        waitUntil { shadowOf(job).peekNextStartedActivityForResult() != null }
        val started = shadowOf(job).nextStartedActivityForResult
        assertEquals(103, started.requestCode)

        val survey = Robolectric.buildActivity(SurveyActivity::class.java, started.intent).setup().get()
        answer(survey, "Every day")
        answer(survey, "Female")
        waitUntil { shadowOf(survey).peekNextStartedActivityForResult() != null }

        assertEquals(JobCompletionActivity::class.java.name, shadowOf(survey).nextStartedActivityForResult.intent.component?.className)
        val user = server.state().users[1]!!
        waitUntil { user.workshopResponses[101] != null && user.offerStatus[101] == "completed" }
        assertEquals("daily", user.workshopResponses[101]!!["breakfast_often"].asString)
        assertEquals("female", user.answers["gender"]!!.asString)
        assertEquals("completed", user.offerStatus[101])
    }
}
