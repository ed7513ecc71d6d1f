/*
 * Covers connecting Facebook from My data's profile validation group. connectWithFacebook opens
 * the group, taps Facebook's connect button and then the screen's own connect button, and checks
 * that FacebookActivity is started. It then calls the fragment's fbCallback directly with a Graph
 * profile for the given user id. One test expects the account to be stored as connected with that
 * id, and the list row to update after the result is handed back. The other gives the same id to
 * user 2 first and expects a claimed-account message, with user 1 left not connected.
 */
package com.melleto.contributor.ui.feature.home.my_data.social

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookActivity
import com.facebook.GraphResponse
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonObject
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.connected_apps.ConnectedAppsActivity
import com.melleto.contributor.ui.feature.home.openFromMyData
import com.melleto.contributor.ui.feature.home.openMyData
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.started
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialVerificationTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")
    /**
     * Set by connectWithFacebook, so a test can hand the verification result back to that same
     * list screen and read its rows afterwards.
     */
    private lateinit var apps: ConnectedAppsActivity

    @Before
    fun setUp() {
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /**
     * My data's profile validation group, Facebook's connect button there, then the screen's
     * connect button: the Facebook login screen opens, and (Facebook's service being out of reach
     * here) the test answers for it with the signed-in profile, as the login SDK would.
     */
    private fun connectWithFacebook(facebookUserId: String): SocialVerificationActivity {
        apps = openMyData().openFromMyData<ConnectedAppsActivity>(context.getString(R.string.label_connected_app_group_profile_validation))
        // The group's list fills asynchronously; both of its items must be present before the
        // Facebook row is looked up.
        waitUntil { apps.findViewById<RecyclerView>(R.id.rvConnectedApps).adapter?.itemCount == 2 }
        row(apps.findViewById(R.id.rvConnectedApps), "Facebook").findViewById<View>(R.id.btnConnectedAppAction).performClick()
        val activity = started<SocialVerificationActivity>(apps).get()
        activity.findViewById<View>(R.id.btnSocialConnect).performClick()
        assertEquals(FacebookActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
        // The fragment is found by its simple class name used as tag; the cast throws if it was
        // added under any other tag.
        val fragment = activity.supportFragmentManager.findFragmentByTag(SocialAppConnectFragment::class.java.simpleName) as SocialAppConnectFragment
        val profile = "{\"id\":\"$facebookUserId\",\"name\":\"Test User\"}"
        // The callback is called directly with a response built from the profile, given both as
        // raw text and as a JSONObject, so the flow goes on as if the login screen had returned.
        fragment.fbCallback.onSuccess(GraphResponse(null, null, profile, JSONObject(profile)), "facebook-token")
        return activity
    }

    @Test
    fun aFacebookSignInConnectsTheAccount() {
        val activity = connectWithFacebook("fb-1001")
        val title = context.getString(R.string.label_profile_validation_connect_success_title)
        waitUntil { shows(activity.window.decorView, title) }
        activity.findViewById<View>(R.id.btnAction).performClick()
        handBack(activity, apps)
        waitUntil { texts(row(apps.findViewById(R.id.rvConnectedApps), "Facebook")).contains("connected") }

        val facebook = server.state().users[1]!!.app("facebook")
        assertEquals("connected", facebook["setup_status"].asString)
        assertEquals("fb-1001", facebook.getAsJsonObject("credentials")["user_id"].asString)
    }

    @Test
    fun aFacebookAccountLinkedToAnotherUserIsRefused() {
        // Storing fb-2002 in user 2's Facebook credentials before connecting makes the same id
        // count as already taken.
        server.state().users[2]!!.app("facebook").add("credentials", JsonObject().apply { addProperty("user_id", "fb-2002") })
        val activity = connectWithFacebook("fb-2002")
        val claimed = context.getString(R.string.label_profile_validation_connect_account_claimed, "Facebook")
        waitUntil { shows(activity.window.decorView, claimed) }

        assertEquals("not connected", server.state().users[1]!!.app("facebook")["setup_status"].asString)
    }
}
