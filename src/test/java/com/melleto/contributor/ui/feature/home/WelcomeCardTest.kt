package com.melleto.contributor.ui.feature.home

import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivityTest.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
    private lateinit var session: HomeSession

    @Before
    fun signIn() {
        session = HomeSession(context)
        session.signIn()
    }

    @After
    fun stop() = session.stop()

    @Test
    fun aNewUserStartsWithThePhoneStep() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        HomeSession.waitFor { activity.findViewById<TextView>(R.id.tvWelcomeTitle)?.text?.isNotEmpty() == true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvValidatePhoneNumber).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvValidateLocation).visibility)
    }

    @Test
    fun validatingTheLocationCompletesTheCardAndShowsTheFeed() {
        session.account.fields.addProperty("has_validated_phone_number", true)
        session.server.state().categories["basics"]!!.getAsJsonArray("questions")
            .forEach { session.account.answers[(it as JsonObject)["id"].asString] = JsonPrimitive("yes") }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        HomeSession.waitFor { activity.findViewById<View>(R.id.tvValidateLocation)?.visibility == View.VISIBLE }
        HomeSession.settle()

        activity.findViewById<View>(R.id.tvValidateLocation).performClick()

        HomeSession.waitFor { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith("Breakfast habits") } }
        assertTrue(session.account.flag("has_validated_location"))
    }
}
