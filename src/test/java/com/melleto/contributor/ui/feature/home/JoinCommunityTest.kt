package com.melleto.contributor.ui.feature.home

import android.net.Uri
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.join_community.ExistingCommunityMemberFragment
import com.melleto.contributor.ui.feature.home.join_community.JoinCommunityDialogFragment
import com.melleto.contributor.ui.feature.landing.getStarted
import com.melleto.contributor.ui.feature.landing.intro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class JoinCommunityTest {
    @get:Rule val session = Backend(community = "contributor")

    @Before
    fun setUp() = session.completeWelcomeSteps()

    /** A signed-in member opens the invite link to community [slug] and taps Get started: the home the intro routes to. */
    private fun openInvite(slug: String): ActivityController<HomeActivity> {
        // The link's community_slug selects the community; home is built from the intent Get
        // started produced, so it still carries the invite.
        val next = intro(Uri.parse("https://contributor.link.example/c?community_slug=$slug&uid=panel-7")).getStarted()
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(HomeActivity::class.java, next).setup()
    }

    /** Waits for the join dialog on [activity] and taps its Accept. */
    private fun accept(activity: HomeActivity): JoinCommunityDialogFragment {
        // Waits for the dialog's view, not just the fragment, then settles so its pending calls
        // answer before Accept is tapped.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment")?.view != null }
        settle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment") as JoinCommunityDialogFragment
        dialog.requireView().findViewById<android.view.View>(R.id.tvAcceptJoinCommunity).performClick()
        return dialog
    }

    @Test
    fun anInvitedUserJoinsTheCommunity() {
        val dialog = accept(openInvite("greenfield").get())

        waitUntil { session.account.communities.contains("greenfield") }
        // Either flag means the dialog is going away: isRemoving while its removal runs, !isAdded
        // once it is done.
        waitUntil { dialog.isRemoving || !dialog.isAdded }
    }

    @Test
    fun theInviteIsAcceptedAfterTheAppWasInTheBackground() {
        val home = openInvite("greenfield")
        waitUntil { home.get().supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment")?.view != null }
        // Takes home through the background and back with the dialog up; Accept must still join
        // afterwards.
        home.pause().stop().restart().start().resume()

        accept(home.get())

        waitUntil { session.account.communities.contains("greenfield") }
    }

    @Test
    fun aMemberIsToldInsteadOfAsked() {
        val activity = openInvite("contributor").get()

        waitUntil {
            // The type check is false until the tag finds a fragment of that class.
            activity.supportFragmentManager.findFragmentByTag("ExistingCommunityMemberFragment") is ExistingCommunityMemberFragment
        }
        // A member gets the notice only; the join dialog is never added.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("JoinCommunityDialogFragment") == null)
    }
}
