/*
 * Checks the notification choice after a sign-in through the UI. The test marks the account's
 * address validated on the backend, signs in from a fresh landing screen and taps "stay notified".
 * It then checks that home opens, that the backend stored both notification flags and a device
 * token, and that the choice is kept in shared preferences.
 */
package com.melleto.contributor.ui.feature.landing

import android.widget.Button
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun stayingNotifiedSendsTheTokenAndTheChoiceThenOpensHome() {
        // A validated address without a notification choice: sign-in goes on to the choice.
        server.state().account("alex@contributor.test").fields.addProperty("has_validated_email", true)
        // Sign-in leads to NotificationActivity because the backend now reports a validated
        // address and no notification choice.
        val activity = started<NotificationActivity>(landing().signIn("alex@contributor.test", "alexpass1")).get()

        activity.findViewById<Button>(R.id.btnStayNotified).performClick()

        // The started intent may not be there right after the click, so the test waits for it
        // before reading it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val account = server.state().account("alex@contributor.test")
        assertTrue(account.flag("has_decided_notifications") && account.flag("is_receiving_notifications"))
        // Any registered token with ":local-" in it passes; its other parts are not checked.
        assertTrue(account.deviceTokens.any { it.get("token").asString.contains(":local-") })
        assertTrue(AppPreferences.getSharedPreferences().getBoolean("has_decided_notifications", false))
    }
}
