/*
 * Drives the app-and-browser usage setup screen under Robolectric against the Backend rule, and
 * checks both what the screens show and what the backend recorded for user 1. The first test
 * grants every permission up front. Sign-up, the terms and three status rows are then confirmed in
 * turn, and the flow ends by starting UsageStartedActivity and showing the collection as connected
 * in My data. The second test grants nothing, so the setup's action opens the accessibility
 * settings and the backend gains no permission field. Certificate installation is process-wide,
 * which is why every test is followed by its removal.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage

import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.completeWelcomeSteps
import com.melleto.contributor.ui.feature.home.myData
import com.melleto.contributor.ui.feature.home.openFromMyData
import com.melleto.contributor.ui.feature.home.openMyData
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.settle
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageSetupTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    /**
     * Security providers are global to the JVM, so without this the added CA store would carry
     * into later tests. Removing a provider that was never added does nothing, so the second test
     * is unaffected.
     */
    @After
    fun tearDown() = removeUserCertificate()

    /**
     * Reads the backend's current state on every call, so each assertion sees the latest flags;
     * the !! fails the test at once if user 1 is absent.
     */
    private fun usage() = server.state().users[1]!!.usage

    @Test
    fun signUpTermsAndEveryPermissionStepActivateTheCollection() {
        // Everything is granted before the screen opens. With a grant missing, the step action
        // opens system settings instead of confirming, as the second test shows.
        grantEveryUsagePermission(context)
        val home = openMyData()
        val activity = home.openFromMyData<UsageSetupActivity>(USAGE_ROW)
        waitUntil { activity.shows("Sign me up") }
        activity.click(R.id.btnDataUsageStepAction)

        waitUntil { activity.shows("Accept") }
        activity.click(R.id.btnAcceptRMTC)
        // The terms button leaving the view tree marks acceptance as done, and only then are the
        // backend flags read.
        waitUntil { activity.findViewById<View?>(R.id.btnAcceptRMTC) == null }
        assertTrue(usage().get("preregistration_completed").asBoolean && usage().get("terms_accepted").asBoolean)

        // Confirms the first three rows of the status list in order. Waiting for the list to hold
        // three children again after each confirmation keeps the next getChildAt from reading a
        // list that is still being rebuilt.
        for (row in 0 until 3) {
            activity.findViewById<RecyclerView>(R.id.rvDataUsageStatus).getChildAt(row).performClick()
            waitUntil { activity.shows("Confirm") }
            activity.click(R.id.btnDataUsageStepAction)
            waitUntil { activity.findViewById<RecyclerView?>(R.id.rvDataUsageStatus)?.childCount == 3 }
        }
        waitUntil { activity.findViewById<View>(R.id.btnSetupCompleted).isShown }
        activity.click(R.id.btnSetupCompleted)
        waitUntil { activity.shows("Finish") }
        activity.click(R.id.btnDataUsageStepAction)

        // The setup finishes itself and hands over to UsageStartedActivity, and the backend's
        // app-and-browser app must then be connected.
        waitUntil { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(UsageStartedActivity::class.java.name, started.component?.className)
        assertEquals("connected", server.state().users[1]!!.app("app-and-browser").get("setup_status").asString)
        // Returning to home makes My data reload, and its usage row must now read connected.
        handBack(activity, home)
        waitUntil { texts(row(home.myData(), USAGE_ROW)).contains("connected") }
    }

    @Test
    fun aMissingPermissionOpensTheSystemSettingsAndRecordsNothing() {
        // The feed's usage story, its link opening the setup at the first permission not granted
        server.completeWelcomeSteps()
        // No permission is granted here, so the setup is reached from the feed's story and not
        // from the My data row.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { texts(home.findViewById(R.id.rvUserFeeds)).contains("Share app usage") }
        settle()
        // The feed's first child is itself a RecyclerView, and the story's row is looked up inside
        // that nested list.
        row(home.findViewById<RecyclerView>(R.id.rvUserFeeds).getChildAt(0) as RecyclerView, "Share app usage").performClick()
        val activity = started<UsageSetupActivity>(home).get()
        waitUntil { activity.shows("Fix setup") }
        activity.click(R.id.btnDataUsageStepAction)

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // After sending the user to settings, the action is disabled, and the backend has stored
        // no accessibility_permission_enabled key at all.
        assertFalse(activity.findViewById<View>(R.id.btnDataUsageStepAction).isEnabled)
        assertFalse(usage().has("accessibility_permission_enabled"))
    }
}
