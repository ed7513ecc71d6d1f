package com.melleto.contributor.ui.feature.home.my_data.usage

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UsageDetailsTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    @Test
    fun theJobsAreShownAndTurningCollectionOffDeactivatesIt() {
        val app = server.state().users[1]!!.app("app-and-browser").apply { addProperty("setup_status", "connected") }
        // My data's ongoing-jobs entry
        val intent = Intent(context, UsageStartedActivity::class.java).putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "ONGOING_JOBS_DETAILS")
        val activity = Robolectric.buildActivity(UsageStartedActivity::class.java, intent).setup().get()
        waitUntil { activity.shows("80 points") }
        assertEquals(true, activity.shows("Earned: 80"))

        activity.click(R.id.btnUsageDisable)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }

        assertEquals(205, shadowOf(activity).resultCode)
        assertEquals("not connected", app.get("setup_status").asString)
    }
}
