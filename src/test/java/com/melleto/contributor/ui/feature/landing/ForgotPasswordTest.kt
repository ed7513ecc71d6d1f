/*
 * Checks the forgot-password flow, starting from a signed-in user. sendLink logs out from
 * settings, confirms the dialog, follows the started landing screen to its sign-in page and
 * submits an e-mail for a reset link. The two tests then look either for the success fragment
 * together with a reset token stored on the backend, or for the backend's error text when no
 * account has that address.
 */
package com.melleto.contributor.ui.feature.landing

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.landing.forgot.ForgotPasswordSuccessFragment
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    @get:Rule val server = Backend()

    /** Home's settings, log out: the landing's sign-in page; "forgot password?", the e-mail typed, send link. */
    private fun sendLink(email: String): LandingActivity {
        val settings = openSettings().get()
        settings.findViewById<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val landing = started<LandingActivity>(settings).get()
        // The landing screen builds its sign-in page after starting, so the test waits for the
        // forgot-password link rather than looking it up at once.
        waitUntil { landing.findViewById<TextView>(R.id.tvForgotPassword) != null }
        landing.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        // The same holds for the e-mail field, which exists only once the forgot-password page is
        // shown.
        waitUntil { landing.findViewById<EditText>(R.id.etForgotPasswordEmail) != null }
        landing.findViewById<EditText>(R.id.etForgotPasswordEmail).setText(email)
        landing.findViewById<Button>(R.id.btnSendLink).performClick()
        return landing
    }

    @Test
    fun knownEmailGetsAResetLinkAndTheSuccessScreen() {
        val landing = sendLink("test@contributor.test")

        // isResumed requires the success fragment to be on screen, not merely added to the
        // fragment manager.
        waitUntil { landing.supportFragmentManager.fragments.any { it is ForgotPasswordSuccessFragment && it.isResumed } }
        // The backend keeps a reset token on the account once the link is sent.
        assertNotNull(server.state().account("test@contributor.test").resetToken)
    }

    @Test
    fun unknownEmailShowsTheError() {
        val landing = sendLink("nobody@contributor.test")

        // The error names the address that was typed, and the test waits for it in the landing
        // screen's whole view tree.
        waitUntil { "No account is registered with nobody@contributor.test" in texts(landing.window.decorView) }
    }
}
