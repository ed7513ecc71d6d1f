/*
 * Taps the welcome story in the home feed's stories row and checks its two effects. One is a
 * pending JobScheduler job for OneShotService. The other is a started WebViewActivity whose
 * WEBVIEW_URL extra is "wallet". setUp completes the welcome steps first, so the feed is shown
 * rather than the welcome card.
 */
package com.melleto.contributor.ui.feature.home

import android.app.job.JobScheduler
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.OneShotService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class StoryStatusTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Before
    fun setUp() {
        session.completeWelcomeSteps()
    }

    /** Robolectric's JobScheduler keeps no work items, so this stops where OneShotService takes over. */
    @Test
    fun aTappedStoryIsOpenedAndItsStatusHandedToOneShotService() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).contains("Welcome to Contributor") }
        settle()
        // The feed's first child is itself a RecyclerView holding the stories; the cast throws if
        // any other item comes first.
        val stories = activity.findViewById<RecyclerView>(R.id.rvUserFeeds).getChildAt(0) as RecyclerView

        (0 until stories.childCount).map { stories.getChildAt(it) }
            .first { texts(it) == listOf("Welcome to Contributor") }.performClick()

        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The job appears only after the click is handled, so it is polled for; single() then also
        // checks that exactly one job has that id.
        waitUntil { scheduler.allPendingJobs.any { it.id == OneShotService.getJobId() } }
        val job = scheduler.allPendingJobs.single { it.id == OneShotService.getJobId() }
        assertEquals(OneShotService::class.java.name, job.service.className)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("com.melleto.contributor.ui.feature.webview.WebViewActivity", opened.component!!.className)
        assertEquals("wallet", opened.getStringExtra("WEBVIEW_URL"))
    }
}
