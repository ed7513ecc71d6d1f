/*
 * Covers the welcome card on HomeActivity. For a new account only the phone step is visible and
 * the location step is gone. For an account with every step done except location, the location
 * step shows, and tapping it validates location on the server and replaces the card with the feed.
 */
package com.melleto.contributor.ui.feature.home

import android.view.View
import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class WelcomeCardTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Test
    fun aNewUserStartsWithThePhoneStep() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // Waiting for the title to be filled keeps the visibility checks from running before the
        // card is bound.
        waitUntil { activity.findViewById<TextView>(R.id.tvWelcomeTitle)?.text?.isNotEmpty() == true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvValidatePhoneNumber).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvValidateLocation).visibility)
    }

    @Test
    fun validatingTheLocationCompletesTheCardAndShowsTheFeed() {
        session.completeWelcomeSteps(location = false)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.tvValidateLocation)?.visibility == View.VISIBLE }
        settle()

        activity.findViewById<View>(R.id.tvValidateLocation).performClick()

        waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Breakfast habits") } }
        // The flag is read from the rule's account, so the check proves the tap reached the fake
        // server and not only the screen.
        assertTrue(session.account.flag("has_validated_location"))
    }
}
