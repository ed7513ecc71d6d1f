/*
 * Exercises the partner detail screen reached from My data's survey partners group. open() returns
 * both the group list and the partner screen, so a test can later hand a result back to the list.
 * One test checks the data-usage summary of two profile items and then connects an unconnected
 * partner. The other starts from a connected partner, checks the details list, and disconnects
 * through the confirm dialog. It then expects both the fake server and the list row to read not
 * connected.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.my_data.connected_apps.ConnectedAppsActivity
import com.melleto.contributor.ui.feature.home.openFromMyData
import com.melleto.contributor.ui.feature.home.openMyData
import com.melleto.contributor.ui.feature.home.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SurveyPartnersTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    /** My data's "Survey partners" row, then Dynata's Connect (or Details) button: the partner screen it opens. */
    private fun open(): Pair<ConnectedAppsActivity, SurveyPartnersActivity> {
        val apps = openMyData().openFromMyData<ConnectedAppsActivity>(context.getString(R.string.label_connected_app_group_survey_partners))
        val list = apps.findViewById<RecyclerView>(R.id.rvConnectedApps)
        waitUntil { list.adapter?.itemCount == 2 }
        row(list, "Dynata").findViewById<Button>(R.id.btnConnectedAppAction).performClick()
        // The partner screen is built from what the list screen started, so it receives the intent
        // the button produced.
        return apps to started<SurveyPartnersActivity>(apps).get()
    }

    /**
     * The partner's status is read straight from user 1's app record on the fake server, so these
     * checks don't depend on what the screen shows.
     */
    private fun dynataStatus() = server.state().users[1]!!.app("dynata")["setup_status"].asString

    @Test
    fun connectingSharesTheListedProfileItemsWithThePartner() {
        val (_, activity) = open()
        val root = activity.window.decorView
        waitUntil { shows(root, "Gender, Year of birth") }
        assertTrue(shows(root, "Dynata will receive 2 of your profile items"))

        activity.findViewById<Button>(R.id.btnDataUsageStepAction).performClick()
        waitUntil { shows(root, "Dynata is connected") }
        assertEquals("connected", dynataStatus())
    }

    @Test
    fun theDetailsShowStatusAndJobsAndDisconnect() {
        // Connecting the partner first makes the same button open the details rather than the
        // connect steps.
        server.state().users[1]!!.app("dynata").addProperty("setup_status", "connected")
        val (apps, activity) = open()
        val list = activity.findViewById<RecyclerView>(R.id.rvSurveyPartnerDetails)
        waitUntil { list.adapter?.itemCount == 2 }
        assertTrue(shows(row(list, "Dynata"), "connected"))
        assertTrue(shows(row(list, "Dynata survey"), "120"))

        row(list, "Dynata").findViewById<View>(R.id.btnSurveyPartnerDisconnect).performClick()
        // The latest dialog is the disconnect confirmation, and its positive button confirms the
        // disconnect.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("not connected", dynataStatus())
        // Back on the group's list, which reloads on the partner screen's result.
        handBack(activity, apps)
        waitUntil { shows(row(apps.findViewById(R.id.rvConnectedApps), "Dynata"), "not connected") }
    }
}
