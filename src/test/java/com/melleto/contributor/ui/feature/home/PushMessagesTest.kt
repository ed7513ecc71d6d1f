/*
 * Feeds two payloads straight into ContributorFirebaseMessagingService while a HomeActivity is
 * open. The first is a foreground offer message, which must post a notification and make the feed
 * show an offer added to the fake server just before. The second is a background data-job-closed
 * message, which must post nothing. Both are covered by the final check, which requires exactly
 * one notification because the silent message arrives before the notifications are counted.
 */
package com.melleto.contributor.ui.feature.home

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.fcm.ContributorFirebaseMessagingService
import com.melleto.contributor.production.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class PushMessagesTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Before
    fun setUp() = session.completeWelcomeSteps()

    /**
     * Each payload travels as one JSON string under the "data" key; the sender string only
     * satisfies RemoteMessage.Builder.
     */
    private fun message(data: String) = RemoteMessage.Builder("1@fcm.googleapis.com").addData("data", data).build()

    @Test
    fun anOfferMessageIsShownAndRefreshesTheFeedWhileASilentOneIsNot() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Breakfast habits") } }
        // Offer 105 is a deep copy of 101 with a new id, guid and title. The feed can therefore
        // only show "Fresh offer" if it reloads after the message, and the copy leaves 101 itself
        // untouched.
        session.state().offers[105] = session.state().offers[101]!!.deepCopy().apply {
            addProperty("id", 105); addProperty("guid", "off-105"); addProperty("title", "Fresh offer")
        }
        val service = Robolectric.buildService(ContributorFirebaseMessagingService::class.java).create().get()

        service.onMessageReceived(message("""{"background":"false","notification_type":"offer","title":"New offer",
            |"body":"Fresh offer is waiting","offer_id":"105"}""".trimMargin()))
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Fresh offer") } }
        service.onMessageReceived(message("""{"background":"true","notification_type":"data-job-closed","running_data_jobs":"1"}"""))

        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("New offer", shadowOf(notifications[0]).contentTitle)
    }
}
