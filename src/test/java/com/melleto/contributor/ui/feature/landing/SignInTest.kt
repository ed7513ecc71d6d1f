/*
 * Checks signing in from the landing screen of a fresh install. A good login must open home, store
 * the user in the app's database, keep an access value matching a backend session for user 1 and
 * register one device token. A wrong password must show the backend's message and a malformed
 * address a field error, and neither may create a session.
 */
package com.melleto.contributor.ui.feature.landing

import android.widget.EditText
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun goodLoginKeepsTheUserAndOpensHome() {
        val landing = landing().signIn("test@contributor.test", "test1234")

        waitUntil { shadowOf(landing).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(landing).nextStartedActivity.component?.className)
        // The DAO is read on Dispatchers.IO while runBlocking holds the test until the user is
        // returned.
        val user = runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).getUserDao().getLoggedInUser() }
        assertEquals("test@contributor.test", user.email)
        // The stored "access" value is the key into the backend's session map; the "" default
        // finds no session, so session is null and the next check fails.
        val session = server.state().sessions[AppPreferences.getSharedPreferences().getString("access", "")]
        assertEquals(1, session?.userId)
        // One sign-in gives one token, and a second registration would fail this check.
        assertEquals(1, server.state().account("test@contributor.test").deviceTokens.size)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val landing = landing().signIn("test@contributor.test", "wrong-password")

        // The message shown is the backend's own text.
        waitUntil { "No active account found with the given credentials" in texts(landing.window.decorView) }
        assertTrue(server.state().sessions.isEmpty())
        // No activity was started, so the user stays on the landing screen.
        assertNull(shadowOf(landing).peekNextStartedActivity())
    }

    @Test
    fun invalidEmailShowsTheFieldError() {
        val landing = landing().signIn("not-an-email", "test1234")

        // The error is set on the field itself, and the wait covers it being applied after the
        // click.
        waitUntil { landing.findViewById<EditText>(R.id.etSignInEmail).error != null }
        assertEquals("Enter a valid email address", landing.findViewById<EditText>(R.id.etSignInEmail).error?.toString())
        // Empty sessions show that no sign-in succeeded for the bad address.
        assertTrue(server.state().sessions.isEmpty())
    }
}
