/*
 * Edits the first name on the personal details page of settings. It checks that the new value
 * reaches both the test backend's account fields and the locally stored logged-in user.
 */
package com.melleto.contributor.ui.feature.settings

import android.view.View
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserDetailsTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    @Test
    fun editedNamesAreSavedOnTheBackendAndKeptHere() {
        val activity = openSettings().get()
        activity.findViewById<View>(R.id.tvEditPersonalDetail).performClick()
        val email = { activity.findViewById<ContributorTextFieldLayout>(R.id.ctfEmail)?.editableField?.text?.toString() }
        // The e-mail field fills only once the account's details have arrived, so waiting for it
        // keeps the edit from being made on an empty form.
        waitUntil { email() == "test@contributor.test" }

        activity.findViewById<ContributorTextFieldLayout>(R.id.ctfFirstName).editableField.setText("Tessa")
        activity.findViewById<View>(R.id.btnUpdateUserDetails).performClick()
        waitUntil { activity.shows("Your details were saved") }

        val account = server.state().account("test@contributor.test")
        // first_name is one of the fields the backend's settings PATCH accepts; keys outside that
        // list are skipped without an error.
        assertEquals("Tessa", account.fields.get("first_name").asString)
        assertEquals("Tessa", runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).getUserDao().getLoggedInUser().firstName })
    }
}
