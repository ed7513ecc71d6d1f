package com.melleto.contributor.ui.feature.home

import android.content.Intent
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.join_community.ExistingCommunityMemberFragment
import com.melleto.contributor.ui.feature.home.join_community.JoinCommunityDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class JoinCommunityTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val session = Backend(community = "contributor")

    @Before
    fun setUp() = session.completeWelcomeSteps()

    private fun openInvite(slug: String): HomeActivity {
        // The invite's community is stored as the start screen stores it (the member's own one is).
        if (slug != "contributor") runBlocking {
            val community = (AppComponent.provideCommunityRepository(context).getCommunityDetails(3, slug)
                    as Result.Success).data.responseData as Community
            withContext(Dispatchers.IO) { AppComponent.provideDatabase(context).getCommunityDAO().saveCommunity(community) }
        }
        val intent = Intent(context, HomeActivity::class.java)
            .putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", true)
            .putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", slug)
            .putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", JoinCommunity(slug))
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    @Test
    fun anInvitedUserJoinsTheCommunity() {
        val activity = openInvite("greenfield")
        waitUntil { activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment")?.view != null }
        settle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment") as JoinCommunityDialogFragment

        dialog.requireView().findViewById<android.view.View>(R.id.tvAcceptJoinCommunity).performClick()

        waitUntil { session.account.communities.contains("greenfield") }
        waitUntil { dialog.isRemoving || !dialog.isAdded }
    }

    @Test
    fun aMemberIsToldInsteadOfAsked() {
        val activity = openInvite("contributor")

        waitUntil {
            activity.supportFragmentManager.findFragmentByTag("ExistingCommunityMemberFragment") is ExistingCommunityMemberFragment
        }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment") == null)
    }
}
