package com.melleto.contributor.ui.feature.landing

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun newAccountIsCreatedKeptSignedInAndSentToEmailVerification() {
        runBlocking(Dispatchers.IO) { AppComponent.provideCommunityRepository(context).myCommunityOrDefault() }
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "has_onboarding_completed", true)
        val landing = Robolectric.buildActivity(LandingActivity::class.java, Intent(context, LandingActivity::class.java)).setup().get()

        landing.findViewById<Button>(R.id.btnCreateAccount).performClick()
        waitUntil { landing.findViewById<EditText>(R.id.etSignUpEmail) != null }
        landing.findViewById<EditText>(R.id.etSignUpEmail).setText("new.member@contributor.test")
        landing.findViewById<EditText>(R.id.etSignUpPassword).setText("secret99")
        landing.findViewById<Button>(R.id.btnSignUp).performClick()

        waitUntil { shadowOf(landing).peekNextStartedActivity() != null }
        assertEquals(EmailVerificationActivity::class.java.name, shadowOf(landing).nextStartedActivity.component?.className)
        val account = server.state().account("new.member@contributor.test")
        assertEquals("secret99", account.password)
        assertEquals(account.id, AppPreferences.getSharedPreferences().getInt("user_id", -1))
        val user = runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).getUserDao().getLoggedInUser() }
        assertEquals("new.member@contributor.test", user.email)
    }
}
