/*
 * Follows the phone step of the home screen's welcome card. A number is submitted, a wrong code is
 * refused, and then the code the backend generated is accepted. That marks the account as
 * phone-validated and moves the card on to the basic profile step. The code is read from the test
 * backend itself, so no message has to be received.
 */
package com.melleto.contributor.ui.feature.settings

import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.settle
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.home.sms_validation.SMSValidationActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class SmsValidationTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theWelcomeCardsPhoneStepRefusesAWrongCodeThenTheSentCodeValidatesThePhoneAndTheCardMovesOn() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { home.findViewById<View>(R.id.tvValidatePhoneNumber)?.isShown == true }
        settle()
        home.findViewById<View>(R.id.tvValidatePhoneNumber).performClick()
        val activity = started<SMSValidationActivity>(home).get()
        activity.findViewById<EditText>(R.id.etSignUpPhoneNumber).setText("5551234567")
        activity.findViewById<View>(R.id.btnValidatePhoneNumber).performClick()
        waitUntil { activity.findViewById<View>(R.id.btnVerifyOTP) != null }

        // The backend stores one random six-digit code per normalized number, and this key is the
        // normalized form of the number typed above.
        val code = BackendServer.lastSentCode("+15551234567")!!
        fun enter(otp: String) {
            listOf(R.id.edittext_otp_char1, R.id.edittext_otp_char2, R.id.edittext_otp_char3, R.id.edittext_otp_char4,
                R.id.edittext_otp_char5, R.id.edittext_otp_char6).forEachIndexed { i, id ->
                activity.findViewById<EditText>(id).setText(otp[i].toString())
            }
            activity.findViewById<View>(R.id.btnVerifyOTP).performClick()
        }
        // Picks a code sure to differ from the real one: 000000, unless that happens to be the
        // real code, in which case 111111.
        enter(if (code == "000000") "111111" else "000000")
        waitUntil { activity.shows("The validation code is not correct") }
        // The refused attempt leaves the stored code in place, because the backend removes it only
        // on success, so the real code still validates.
        enter(code)
        waitUntil { activity.shows("Your phone number is validated") }
        assertTrue(server.state().account("test@contributor.test").flag("has_validated_phone_number"))

        activity.findViewById<View>(R.id.btnAction).performClick()
        assertTrue(activity.isFinishing)
        handBack(activity, home)
        waitUntil { home.findViewById<View>(R.id.tvFillBasicProfile).isShown }
    }
}
