/*
 * Opens My data's usage row for a user whose app-and-browser collection is connected and checks
 * the earned points. It then turns collection off through the confirm dialog. The screen must
 * finish with result code 205, and the server record must read not connected. After the result is
 * handed back, My data's usage row must also say not connected.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.myData
import com.melleto.contributor.ui.feature.home.openFromMyData
import com.melleto.contributor.ui.feature.home.openMyData
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UsageDetailsTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theJobsAreShownAndTurningCollectionOffDeactivatesIt() {
        // apply returns the same record it changed, so app keeps pointing at the server's entry
        // and the final check reads the status the disable request wrote.
        val app = server.state().users[1]!!.app("app-and-browser").apply { addProperty("setup_status", "connected") }
        val home = openMyData()
        val activity = home.openFromMyData<UsageStartedActivity>(USAGE_ROW)
        waitUntil { activity.shows("80 points") }
        assertEquals(true, activity.shows("Earned: 80"))

        activity.click(R.id.btnUsageDisable)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }

        assertEquals(205, shadowOf(activity).resultCode)
        assertEquals("not connected", app.get("setup_status").asString)
        handBack(activity, home)
        waitUntil { texts(row(home.myData(), USAGE_ROW)).contains("not connected") }
    }
}
