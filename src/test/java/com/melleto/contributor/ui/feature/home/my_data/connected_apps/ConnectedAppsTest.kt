/*
 * Opens the survey partners group from My data and checks its list. It must show two apps, the
 * group name as toolbar title and no Facebook row, and the partner marked connected in setUp must
 * show as connected. Tapping the other partner's action button must start SurveyPartnersActivity
 * for a result, with the connect type and that partner's key as extras.
 */
package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openFromMyData
import com.melleto.contributor.ui.feature.home.openMyData
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectedAppsTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Before
    fun setUp() {
        // The partner is marked connected on the fake server before any screen loads, so the
        // list's first fetch already sees it.
        server.state().users[1]!!.app("dynata").addProperty("setup_status", "connected")
    }

    @Test
    fun aGroupListsItsAppsAndOpensThePartnerToConnect() {
        val activity = openMyData().openFromMyData<ConnectedAppsActivity>(context.getString(R.string.label_connected_app_group_survey_partners))
        val list = activity.findViewById<RecyclerView>(R.id.rvConnectedApps)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(context.getString(R.string.label_connected_app_group_survey_partners), activity.findViewById<android.widget.TextView>(R.id.tvToolbarTitle).text)
        // Facebook is listed under the profile validation group, so its absence here shows the
        // list is filtered by group.
        assertFalse(shows(list, "Facebook"))
        waitUntil { shows(row(list, "Dynata"), "connected") }

        row(list, "Pollfish").findViewById<Button>(R.id.btnConnectedAppAction).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SurveyPartnersActivity::class.java.name, started.intent.component?.className)
        assertEquals("connect", started.intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE"))
        assertEquals("pollfish", started.intent.getStringExtra("EXTRA_ARGUMENTS_DATA"))
        // The mask keeps the low 16 bits of the request code; 115 passes unchanged.
        assertEquals(115, started.requestCode and 0xffff)
    }
}
