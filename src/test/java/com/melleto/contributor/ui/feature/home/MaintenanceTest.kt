package com.melleto.contributor.ui.feature.home

import android.app.Activity
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.maintenance.MaintenanceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var session: HomeSession

    @Before
    fun signIn() {
        session = HomeSession(context)
        session.signIn()
    }

    @After
    fun stop() = session.stop()

    @Test
    fun theFeedOpensTheMaintenanceScreenWhichClosesOnceMaintenanceIsOver() {
        session.server.state().setMaintenance(true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        HomeSession.waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(MaintenanceActivity::class.java.name, opened.intent.component!!.className)

        val maintenance = Robolectric.buildActivity(MaintenanceActivity::class.java, opened.intent).setup().get()
        HomeSession.settle()
        maintenance.findViewById<android.view.View>(R.id.ivNavigateUp).performClick()
        HomeSession.settle()
        assertFalse(maintenance.isFinishing)

        session.server.state().setMaintenance(false)
        maintenance.findViewById<android.view.View>(R.id.ivNavigateUp).performClick()
        HomeSession.waitFor { maintenance.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(maintenance).resultCode)
    }
}
