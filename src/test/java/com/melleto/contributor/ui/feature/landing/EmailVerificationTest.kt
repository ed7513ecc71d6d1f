package com.melleto.contributor.ui.feature.landing

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.signIn
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmailVerificationTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun resendsTheEmailAndMovesOnOnceTheBackendSaysItIsValidated() {
        signIn(context, "alex@contributor.test", "alexpass1")
        val activity = Robolectric.buildActivity(EmailVerificationActivity::class.java,
            Intent(context, EmailVerificationActivity::class.java)).setup().get()

        activity.findViewById<TextView>(R.id.tvNotReceiveEmail).performClick()
        waitUntil { activity.findViewById<EditText>(R.id.etVerificationEmail).text.toString() == "alex@contributor.test" }
        activity.findViewById<Button>(R.id.btnResendEmail).performClick()
        waitUntil { server.state().account("alex@contributor.test").validationEmailsSent == 1 }
        waitUntil { activity.findViewById<TextView>(R.id.tvEmailVerificationTitle).text == "We sent the email again. Check your inbox" }

        // The link in that e-mail is followed: the backend now has the address validated.
        server.state().account("alex@contributor.test").fields.addProperty("has_validated_email", true)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(NotificationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(AppPreferences.getSharedPreferences().getBoolean("has_validated_email", false))
    }
}
