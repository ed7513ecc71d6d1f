/*
 * Checks where the intro sends a user who is not signed in through the UI. A fresh install goes to
 * onboarding, a signed-in user with a validated address goes to the notification choice, and
 * invite or login links lead into onboarding. Routing is read from the intents the intro starts,
 * and the stored community is read back from the app's database through myCommunity.
 */
package com.melleto.contributor.ui.feature.landing

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.signIn
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.entity.OnBoardingTemplate
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.ui.feature.landing.onboarding.OnBoardingActivity
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    /**
     * runBlocking on Dispatchers.IO blocks the test until the query returns, so the stored
     * community can be asserted right away; null means none is stored.
     */
    private fun myCommunity() = runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).getCommunityDAO().getMyCommunity() }

    @Test
    fun freshInstallShowsGetStartedAndOpensOnboardingWithItsPages() {
        val next = intro().getStarted()

        assertEquals(OnBoardingActivity::class.java.name, next.component?.className)
        // The onboarding pages travel with the intent; the !! fails the test if the extra is
        // missing.
        val template = next.getParcelableExtra<OnBoardingTemplate>("EXTRA_ARGUMENTS_DATA")!!
        assertEquals("Paid surveys", template.onBoardingPages.first().title)
        // With no invite link, a fresh install stores the community with slug "msr-community".
        assertEquals("msr-community", myCommunity()?.slug)
    }

    @Test
    fun signedInUserWithValidatedEmailIsRoutedToTheNotificationChoice() {
        signIn(context, "test@contributor.test", "test1234")
        // Forcing has_decided_notifications to false makes the notification choice the user's next
        // step.
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "has_decided_notifications", false)
        val intro = intro()

        // peekNextStartedActivity only looks at the intent; nextStartedActivity on the next line
        // also removes it from the queue.
        waitUntil { shadowOf(intro).peekNextStartedActivity() != null }
        assertEquals(NotificationActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
    }

    @Test
    fun loginLinkOnAFreshInstallOpensOnboardingWithItsPagesThenTheLanding() {
        // The login link still opens onboarding on a fresh install, and the landing screen it
        // leads to must show the sign-in link.
        val onBoarding = started<OnBoardingActivity>(intro(Uri.parse("contributor://open/login"))).get()

        assertTrue(onBoarding.next().findViewById<View>(R.id.tvSignIntoExistingAccount).isShown)
    }

    @Test
    fun communityInviteLinkStoresTheCommunityAndCarriesItToOnboarding() {
        val link = Uri.parse("https://contributor.link.example/c?community_slug=greenfield&uid=panel-7")
        val intro = intro(link)
        val next = intro.getStarted()

        // The intro shows the community's logo, saved from the URL the backend names.
        assertNotNull(intro.findViewById<ImageView>(R.id.ivCommunitySlug).drawable)
        // The community named by the link's slug is saved locally under the backend's name for it.
        val stored = myCommunity()!!
        assertEquals("Greenfield Panel", stored.name)
        assertEquals(OnBoardingActivity::class.java.name, next.component?.className)
        // The slug from the link is passed to onboarding as an extra, and the onboarding template
        // carries one page, the community's welcome.
        assertEquals("greenfield", next.getStringExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
        assertEquals("Welcome to Greenfield",
            next.getParcelableExtra<OnBoardingTemplate>("EXTRA_ARGUMENTS_DATA")!!.onBoardingPages.single().title)
    }
}
