/*
 * Checks the maintenance flow against the Backend rule's fake server state. With maintenance
 * switched on, HomeActivity starts MaintenanceActivity for a result. Tapping that screen's
 * navigate-up button leaves it open while the flag is still set. Once the flag is cleared, the
 * same tap finishes it with RESULT_OK, so each tap sees the server state as it is at that moment.
 */
package com.melleto.contributor.ui.feature.home

import android.app.Activity
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.maintenance.MaintenanceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Test
    fun theFeedOpensTheMaintenanceScreenWhichClosesOnceMaintenanceIsOver() {
        session.state().setMaintenance(true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The start is not recorded by the time setup returns, so the test polls for it before
        // reading it.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(MaintenanceActivity::class.java.name, opened.intent.component!!.className)

        val maintenance = Robolectric.buildActivity(MaintenanceActivity::class.java, opened.intent).setup().get()
        settle()
        maintenance.findViewById<android.view.View>(R.id.ivNavigateUp).performClick()
        settle()
        // The first tap came while maintenance was still on, so the screen must refuse to close;
        // only the second tap, after the flag is cleared, may finish it.
        assertFalse(maintenance.isFinishing)

        session.state().setMaintenance(false)
        maintenance.findViewById<android.view.View>(R.id.ivNavigateUp).performClick()
        waitUntil { maintenance.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(maintenance).resultCode)
    }
}
