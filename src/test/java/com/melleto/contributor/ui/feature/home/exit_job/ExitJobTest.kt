package com.melleto.contributor.ui.feature.home.exit_job

import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.offer
import com.melleto.contributor.TestSupport.startWithOffer
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExitJobTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun leavingAJobSendsTheChosenReason() {
        val activity = startWithOffer<ExitJobActivity>(offer(context, "102"))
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
