package com.melleto.contributor.ui.feature.landing

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Before fun start() {
        runBlocking(Dispatchers.IO) { AppComponent.provideCommunityRepository(context).myCommunityOrDefault() }
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "has_onboarding_completed", true)
    }

    /** Landing screen, "sign into an existing account", the e-mail and password typed, sign in. */
    private fun signIn(email: String, password: String): LandingActivity {
        val landing = Robolectric.buildActivity(LandingActivity::class.java, Intent(context, LandingActivity::class.java)).setup().get()
        landing.findViewById<TextView>(R.id.tvSignIntoExistingAccount).performClick()
        waitUntil { landing.findViewById<EditText>(R.id.etSignInEmail) != null }
        landing.findViewById<EditText>(R.id.etSignInEmail).setText(email)
        landing.findViewById<EditText>(R.id.etSignInPassword).setText(password)
        landing.findViewById<TextView>(R.id.btnSignIn).performClick()
        return landing
    }

    @Test
    fun goodLoginKeepsTheUserAndOpensHome() {
        val landing = signIn("test@contributor.test", "test1234")

        waitUntil { shadowOf(landing).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(landing).nextStartedActivity.component?.className)
        val user = runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).getUserDao().getLoggedInUser() }
        assertEquals("test@contributor.test", user.email)
        val session = server.state().sessions[AppPreferences.getSharedPreferences().getString("access", "")]
        assertEquals(1, session?.userId)
        assertEquals(1, server.state().account("test@contributor.test").deviceTokens.size)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val landing = signIn("test@contributor.test", "wrong-password")

        waitUntil { "No active account found with the given credentials" in texts(landing.window.decorView) }
        assertTrue(server.state().sessions.isEmpty())
        assertNull(shadowOf(landing).peekNextStartedActivity())
    }

    @Test
    fun invalidEmailShowsTheFieldError() {
        val landing = signIn("not-an-email", "test1234")

        waitUntil { landing.findViewById<EditText>(R.id.etSignInEmail).error != null }
        assertEquals("Enter a valid email address", landing.findViewById<EditText>(R.id.etSignInEmail).error?.toString())
        assertTrue(server.state().sessions.isEmpty())
    }
}
