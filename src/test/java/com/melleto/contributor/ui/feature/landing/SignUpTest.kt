/*
 * Checks signing up from an invite link. The landing screen reached through the link is used to
 * create an account. The test then expects the verification screen with the new address, and an
 * account on the backend holding the password, the invited community and the uid from the link. It
 * also expects the new user to be kept both in shared preferences and in the app's database.
 */
package com.melleto.contributor.ui.feature.landing

import android.net.Uri
import android.widget.Button
import android.widget.EditText
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun invitedNewAccountJoinsTheCommunityIsKeptSignedInAndSentToEmailVerification() {
        // The link carries the community slug and a uid for the member.
        val landing = landing(Uri.parse("https://contributor.link.example/c?community_slug=greenfield&uid=panel-7"))

        landing.findViewById<Button>(R.id.btnCreateAccount).performClick()
        // The sign-up form exists only after Create account is tapped.
        waitUntil { landing.findViewById<EditText>(R.id.etSignUpEmail) != null }
        landing.findViewById<EditText>(R.id.etSignUpEmail).setText("new.member@contributor.test")
        landing.findViewById<EditText>(R.id.etSignUpPassword).setText("secret99")
        landing.findViewById<Button>(R.id.btnSignUp).performClick()

        // A new account is sent on to email verification.
        val verification = started<EmailVerificationActivity>(landing).get()
        waitUntil { verification.findViewById<EditText>(R.id.etVerificationEmail).text.toString() == "new.member@contributor.test" }
        val account = server.state().account("new.member@contributor.test")
        assertEquals("secret99", account.password)
        assertEquals(listOf("greenfield"), account.communities.toList())
        // The link's uid parameter is stored on the backend as community_user_id.
        assertEquals("panel-7", account.fields.get("community_user_id").asString)
        // The id the backend gave the account is kept locally as user_id; -1 is only the read
        // default.
        assertEquals(account.id, AppPreferences.getSharedPreferences().getInt("user_id", -1))
        val user = runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).getUserDao().getLoggedInUser() }
        assertEquals("new.member@contributor.test", user.email)
    }
}
