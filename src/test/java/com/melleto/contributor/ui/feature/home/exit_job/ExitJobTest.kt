package com.melleto.contributor.ui.feature.home.exit_job

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobTestSupport
import com.melleto.contributor.ui.feature.home.feed.job.JobTestSupport.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExitJobTest {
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
    fun leavingAJobSendsTheChosenReason() {
        val offer = JobTestSupport.offer(context, "102")
        val activity = Robolectric.buildActivity(
            ExitJobActivity::class.java,
            Intent(context, ExitJobActivity::class.java).putExtra("EXTRA_ARGUMENTS_DATA", offer)
        ).setup().get()
        val page = activity.findViewById<RecyclerView>(R.id.rvExitJobPage)
        page.measure(0, 0)
        page.layout(0, 0, 1080, 4000)

        page.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        page.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<android.view.View>(R.id.btnExitJob).performClick()
        waitUntil { activity.isFinishing }

        val user = server.state().users[1]!!
        assertEquals("terminated", user.offerStatus[102])
        assertEquals("too-long", user.offerReasons[102])
        assertEquals(203, shadowOf(activity).resultCode)
    }
}
