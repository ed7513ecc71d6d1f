/*
 * Checks the email verification screen for a signed-in user whose address is not yet validated.
 * The test signs in without going through the UI and starts the intro, which routes to
 * EmailVerificationActivity. It asks for the email again and checks that the backend counted one
 * send and that the title changed. It then marks the address validated on the backend and expects
 * the app to move on to the notification choice and store the validated flag locally.
 */
package com.melleto.contributor.ui.feature.landing

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.signIn
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.utils.AppPreferences
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmailVerificationTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun resendsTheEmailAndMovesOnOnceTheBackendSaysItIsValidated() {
        // Signed in with the address not yet validated: the intro routes to email verification.
        signIn(context, "alex@contributor.test", "alexpass1")
        val activity = started<EmailVerificationActivity>(intro()).get()

        // Tapping "not received" shows the resend form, prefilled with the signed-in address.
        activity.findViewById<TextView>(R.id.tvNotReceiveEmail).performClick()
        waitUntil { activity.findViewById<EditText>(R.id.etVerificationEmail).text.toString() == "alex@contributor.test" }
        activity.findViewById<Button>(R.id.btnResendEmail).performClick()
        // Exactly one send is expected, so a repeated request on one tap would fail here.
        waitUntil { server.state().account("alex@contributor.test").validationEmailsSent == 1 }
        waitUntil { activity.findViewById<TextView>(R.id.tvEmailVerificationTitle).text == "We sent the email again. Check your inbox" }

        // The link in that e-mail is followed: the backend now has the address validated.
        server.state().account("alex@contributor.test").fields.addProperty("has_validated_email", true)
        // The test makes no further tap: the verification screen starts the notification screen
        // once the backend reports the address validated.
        val notification = started<NotificationActivity>(activity).get()
        waitUntil { notification.shows("Stay in the loop") }
        // The flag the backend reported is also kept in shared preferences.
        assertTrue(AppPreferences.getSharedPreferences().getBoolean("has_validated_email", false))
    }
}
