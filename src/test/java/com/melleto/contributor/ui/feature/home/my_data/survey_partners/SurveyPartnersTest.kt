package com.melleto.contributor.ui.feature.home.my_data.survey_partners

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SurveyPartnersTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    private fun open(action: String) = Robolectric.buildActivity(
        SurveyPartnersActivity::class.java,
        Intent(context, SurveyPartnersActivity::class.java)
            .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", action).putExtra("EXTRA_ARGUMENTS_DATA", "dynata")
    ).setup().get()

    private fun dynataStatus() = server.state().users[1]!!.app("dynata")["setup_status"].asString

    @Test
    fun connectingSharesTheListedProfileItemsWithThePartner() {
        val activity = open("connect")
        val root = activity.window.decorView
        waitUntil { shows(root, "Gender, Year of birth") }
        assertTrue(shows(root, "Dynata will receive 2 of your profile items"))

        activity.findViewById<Button>(R.id.btnDataUsageStepAction).performClick()
        waitUntil { shows(root, "Dynata is connected") }
        assertEquals("connected", dynataStatus())
    }

    @Test
    fun theDetailsShowStatusAndJobsAndDisconnect() {
        server.state().users[1]!!.app("dynata").addProperty("setup_status", "connected")
        val activity = open("details")
        val list = activity.findViewById<RecyclerView>(R.id.rvSurveyPartnerDetails)
        waitUntil { list.adapter?.itemCount == 2 }
        assertTrue(shows(row(list, "Dynata"), "connected"))
        assertTrue(shows(row(list, "Dynata survey"), "120"))

        row(list, "Dynata").findViewById<View>(R.id.btnSurveyPartnerDisconnect).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("not connected", dynataStatus())
    }
}
