/*
 * Drives leaving a started offer. From the home feed the "Travel plans" offer is started, and its
 * web page's toolbar action opens ExitJobActivity for a result. Picking a reason and confirming
 * must record offer 102 as terminated with that reason on the fake server. The results are then
 * handed back screen by screen to home, whose feed must drop the offer.
 */
package com.melleto.contributor.ui.feature.home.exit_job

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.completeWelcomeSteps
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.home
import com.melleto.contributor.ui.feature.home.startOffer
import com.melleto.contributor.ui.feature.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class ExitJobTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun leavingAJobSendsTheChosenReason() {
        server.completeWelcomeSteps()
        val home = home()
        val (job, started) = startOffer(home, "Travel plans")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        web.findViewById<View>(R.id.tvToolbarAction).performClick()
        val activity = Robolectric.buildActivity(ExitJobActivity::class.java, shadowOf(web).nextStartedActivityForResult.intent).setup().get()
        val page = activity.findViewById<RecyclerView>(R.id.rvExitJobPage)
        // Measuring and laying the page out by hand, 4000 px tall, creates the holders for
        // positions 0 and 5; findViewHolderForAdapterPosition gives null for items not laid out,
        // and the !! would throw.
        page.measure(0, 0)
        page.layout(0, 0, 1080, 4000)

        // Position 0 is the reason that is chosen and position 5 is the row holding the exit
        // button; any change to the page's item order breaks these indexes.
        page.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        page.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.btnExitJob).performClick()
        waitUntil { activity.isFinishing }

        assertEquals("terminated", server.account.offerStatus[102])
        assertEquals("too-long", server.account.offerReasons[102])
        // The reason's result goes back through the web and job screens, and the feed lets the offer go.
        handBack(activity, web)
        handBack(web, job)
        handBack(job, home)
        waitUntil { texts(home.findViewById(R.id.rvUserFeeds)).none { it.startsWith("Travel plans") } }
    }
}
