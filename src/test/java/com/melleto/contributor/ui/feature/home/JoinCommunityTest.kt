package com.melleto.contributor.ui.feature.home

import android.content.Intent
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.join_community.ExistingCommunityMemberFragment
import com.melleto.contributor.ui.feature.home.join_community.JoinCommunityDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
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
    private lateinit var session: HomeSession

    @Before
    fun signIn() {
        session = HomeSession(context)
        session.signIn()
        session.completeWelcomeSteps()
    }

    @After
    fun stop() = session.stop()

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
        HomeSession.waitFor { activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment")?.view != null }
        HomeSession.settle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment") as JoinCommunityDialogFragment

        dialog.requireView().findViewById<android.view.View>(R.id.tvAcceptJoinCommunity).performClick()

        HomeSession.waitFor { session.account.communities.contains("greenfield") }
        HomeSession.waitFor { dialog.isRemoving || !dialog.isAdded }
    }

    @Test
    fun aMemberIsToldInsteadOfAsked() {
        val activity = openInvite("contributor")

        HomeSession.waitFor {
            activity.supportFragmentManager.findFragmentByTag("ExistingCommunityMemberFragment") is ExistingCommunityMemberFragment
        }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment") == null)
    }
}
