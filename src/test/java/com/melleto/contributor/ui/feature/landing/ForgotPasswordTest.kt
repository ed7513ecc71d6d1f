package com.melleto.contributor.ui.feature.landing

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.forgot.ForgotPasswordSuccessFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    /** Sign-in (as after a logout), "forgot password?", the e-mail typed, send link. */
    private fun sendLink(email: String): LandingActivity {
        runBlocking(Dispatchers.IO) { AppComponent.provideCommunityRepository(context).myCommunityOrDefault() }
        val intent = Intent(context, LandingActivity::class.java).putExtra(LandingActivity.EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE, "LOGOUT")
        val landing = Robolectric.buildActivity(LandingActivity::class.java, intent).setup().get()
        waitUntil { landing.findViewById<TextView>(R.id.tvForgotPassword) != null }
        landing.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        waitUntil { landing.findViewById<EditText>(R.id.etForgotPasswordEmail) != null }
        landing.findViewById<EditText>(R.id.etForgotPasswordEmail).setText(email)
        landing.findViewById<Button>(R.id.btnSendLink).performClick()
        return landing
    }

    @Test
    fun knownEmailGetsAResetLinkAndTheSuccessScreen() {
        val landing = sendLink("test@contributor.test")

        waitUntil { landing.supportFragmentManager.fragments.any { it is ForgotPasswordSuccessFragment && it.isResumed } }
        assertNotNull(server.state().account("test@contributor.test").resetToken)
    }

    @Test
    fun unknownEmailShowsTheError() {
        val landing = sendLink("nobody@contributor.test")

        waitUntil { "No account is registered with nobody@contributor.test" in texts(landing.window.decorView) }
    }
}
