package com.melleto.contributor.ui.feature.home

import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class HomeActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Test
    fun aSignedInUserSeesTheBackendsFeed() {
        session.completeWelcomeSteps()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // Waits on one row, then checks the other rows from a single snapshot of the list's texts.
        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Breakfast habits") } }
        val feed = texts(activity.findViewById(R.id.rvUserFeeds))
        assertTrue(feed.any { it.startsWith("Travel plans") })
        assertTrue(feed.contains("Welcome to Contributor"))
        assertTrue(activity.findViewById<TextView>(R.id.tvToolbarAction).text.contains("2500"))
    }

    @Test
    fun anOutdatedAppIsAskedToUpdate() {
        // A minimum client version of 10_000 puts the app below it, so home should offer an
        // update.
        session.state().minClientVersion = 10_000
        Robolectric.buildActivity(HomeActivity::class.java).setup()

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog is a window of its own, so its texts are read from its decor view, not the
        // activity's.
        val dialogTexts = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(dialogTexts.contains(context.getString(R.string.label_app_update_available_message)))
    }

    @Test
    fun aFraudSuspectIsPutOnHold() {
        session.completeWelcomeSteps()
        session.account.fields.addProperty("is_fraud_suspect", true)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // Waits for the title, then checks that the resource message shows in the same error
        // layout.
        waitUntil { texts(activity.findViewById(R.id.flError)).contains("Account on hold") }
        assertTrue(texts(activity.findViewById(R.id.flError)).contains(context.getString(R.string.label_error_user_fraud_message)))
    }
}
