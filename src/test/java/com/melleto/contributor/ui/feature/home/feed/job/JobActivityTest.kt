/*
 * Checks that an offer marked expired on the fake server is refused when opened from its push
 * notification. The message service posts the notification, and the test builds JobActivity from
 * that notification's content intent. The screen must then show the not-available message and
 * never add JobFragment.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.fcm.ContributorFirebaseMessagingService
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.settle
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun anExpiredOfferOpenedFromItsNotificationIsRefused() {
        server.state().offers[101]!!.addProperty("expiry_date", "2020-01-01T00:00:00Z")
        Robolectric.buildService(ContributorFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("1@fcm.googleapis.com").addData("data", """{"background":"false","notification_type":"offer",
                |"title":"New offer","body":"Breakfast habits is waiting","offer_id":"101"}""".trimMargin()).build()
        )
        // Homes that earlier tests in this JVM left open refresh their feeds on the message, and their snackbars come first.
        settle()
        // single() also asserts that exactly one notification is present once the pending work has
        // settled.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()

        // savedIntent is the intent wrapped by the notification's PendingIntent, so JobActivity
        // starts with the same extras a tap would deliver.
        val activity = Robolectric.buildActivity(JobActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        waitUntil { shows(activity.window.decorView, context.getString(R.string.message_offer_not_available)) }
        // The fragment is looked up by its simple class name as tag; null shows the refusal
        // happens before the fragment is added.
        assertNull(activity.supportFragmentManager.findFragmentByTag(JobFragment::class.java.simpleName))
    }
}
