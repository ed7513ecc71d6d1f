/*
 * Checks the change-password form in settings for the signed-in test user. submit fills the three
 * password fields and taps change, and each wrong try must show its own message. After a good
 * change, login, which calls the auth repository directly, must refuse the old password and accept
 * the new one.
 */
package com.melleto.contributor.ui.feature.settings

import android.view.View
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    /**
     * This goes around the UI: the repository answers with a Result, Success or Error, for the
     * given password.
     */
    private fun login(password: String) = runBlocking {
        AppComponent.provideAuthRepository(context).loginUser(1, LoginRequest("test@contributor.test", password, "t", "android"))
    }

    @Test
    fun mismatchWrongCurrentAndTooShortPasswordsAreRefusedWithTheirReasonsThenOnlyTheNewPasswordLogsIn() {
        val activity = openSettings().get()
        activity.findViewById<View>(R.id.tvChangePassword).performClick()
        waitUntil { activity.findViewById<View>(R.id.btnChangePassword) != null }

        fun submit(current: String, new: String, confirm: String) {
            activity.findViewById<ContributorTextFieldLayout>(R.id.ctfCurrentPassword).editableField.setText(current)
            activity.findViewById<ContributorTextFieldLayout>(R.id.ctfNewPassword).editableField.setText(new)
            activity.findViewById<ContributorTextFieldLayout>(R.id.ctfConfirmPassword).editableField.setText(confirm)
            activity.findViewById<View>(R.id.btnChangePassword).performClick()
        }
        // A message is read and gone before the next try: the snackbar queue keeps a waiting one only weakly.
        fun read(message: String) = waitUntil { activity.shows(message) }.also { waitUntil { !activity.shows(message) } }
        // The confirmation differs from the new password by one character.
        submit("test1234", "newpass99", "newpass98")
        waitUntil { activity.shows("The new passwords don't match") }
        // Both new fields match, so the wrong current password is the only reason to refuse.
        submit("wrongpass", "newpass99", "newpass99")
        read("The current password is not right")
        // "abc" has 3 characters, fewer than the 6 the message asks for.
        submit("test1234", "abc", "abc")
        read("The password must have at least 6 characters")
        // A valid change; the current password is still "test1234" because none of the refused
        // tries changed it.
        submit("test1234", "newpass99", "newpass99")
        waitUntil { activity.shows("Your password was changed") }

        // The old password no longer logs in.
        assertTrue(login("test1234") is Result.Error)
        assertTrue(login("newpass99") is Result.Success)
    }
}
