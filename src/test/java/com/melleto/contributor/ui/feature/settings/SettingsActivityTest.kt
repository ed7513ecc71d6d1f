/*
 * Walks the settings screen for the logged-in test account in one pass. The profile maintenance
 * block must be visible, and the terms item must start a web view screen with the terms address.
 * Confirming deletion must record a request on the backend. Confirming logout must end the
 * session, clear the stored access token and send the app to the landing screen.
 */
package com.melleto.contributor.ui.feature.settings

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import com.melleto.contributor.ui.feature.landing.LandingActivity
import com.melleto.contributor.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    @Test
    fun showsTheTestUserItsToolsAndPagesRequestsDeletionAndLogsOut() {
        val activity = openSettings().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llProfileMaintenance).visibility)

        activity.findViewById<View>(R.id.tvTermsOfUse).performClick()
        // Only the WEBVIEW_URL extra of the started intent is read; Robolectric records the
        // activity start without running that activity.
        assertEquals("https://app.example/app/terms", shadowOf(activity).nextStartedActivity.getStringExtra("WEBVIEW_URL"))

        activity.findViewById<View>(R.id.tvDeleteAccount).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.shows("Account deletion requested") }
        // The backend's delete-account-request route stamps the current time only on the first
        // request, so any value above zero shows that one arrived.
        assertTrue(server.state().account("test@contributor.test").deleteRequestedAt > 0)

        activity.findViewById<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { server.state().sessions.isEmpty() && activity.isFinishing }
        assertEquals(LandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(AppPreferences.getSharedPreferences().getString("access", null).isNullOrEmpty())
    }
}
