/*
 * Opens refer-a-friend from settings and checks that the send button starts a share chooser. The
 * chooser's wrapped intent must carry the invite code, a newline and an invite link built on the
 * test backend's base URL.
 */
package com.melleto.contributor.ui.feature.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.home.refer_friend.ReferAFriendActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferAFriendTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    @Test
    fun theInviteCodeAndLinkFromTheBackendAreSharedThroughAChooser() {
        val settings = openSettings().get()
        settings.findViewById<View>(R.id.tvReferFriend).performClick()
        val activity = started<ReferAFriendActivity>(settings).get()
        // TESS01 is the invite code the backend gives this account; waiting for it ensures the
        // screen has loaded before the send button is tapped.
        waitUntil { activity.findViewById<TextView>(R.id.tvUserInviteCode).text.toString() == "TESS01" }
        activity.findViewById<View>(R.id.btnSendReferInvite).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link path matches the backend's public invite route, which looks the code up
        // case-insensitively.
        assertEquals("TESS01\n${server.baseUrl()}invite?code=TESS01", shared)
    }
}
