package com.melleto.contributor.ui.feature.home

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.melleto.contributor.fcm.ContributorFirebaseMessagingService
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivityTest.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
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
    private lateinit var session: HomeSession

    @Before
    fun signIn() {
        session = HomeSession(context)
        session.signIn()
        session.completeWelcomeSteps()
    }

    @After
    fun stop() = session.stop()

    private fun message(data: String) = RemoteMessage.Builder("1@fcm.googleapis.com").addData("data", data).build()

    @Test
    fun anOfferMessageIsShownAndRefreshesTheFeedWhileASilentOneIsNot() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        HomeSession.waitFor { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Breakfast habits") } }
        session.server.state().offers[105] = session.server.state().offers[101]!!.deepCopy().apply {
            addProperty("id", 105); addProperty("guid", "off-105"); addProperty("title", "Fresh offer")
        }
        val service = Robolectric.buildService(ContributorFirebaseMessagingService::class.java).create().get()

        service.onMessageReceived(message("""{"background":"false","notification_type":"offer","title":"New offer",
            |"body":"Fresh offer is waiting","offer_id":"105"}""".trimMargin()))
        HomeSession.waitFor { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Fresh offer") } }
        service.onMessageReceived(message("""{"background":"true","notification_type":"data-job-closed","running_data_jobs":"1"}"""))

        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("New offer", shadowOf(notifications[0]).contentTitle)
    }
}
