/*
 * Checks an invite's onboarding, which has one page. Next must be offered right away, and tapping
 * it must mark onboarding completed and start the landing screen.
 */
package com.melleto.contributor.ui.feature.landing

import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.onboarding.OnBoardingActivity
import com.melleto.contributor.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun theOnePageOfAnInviteTemplateShowsNextWhichFinishesOnboardingIntoLanding() {
        // From a community invite link: Get started on the intro opens onboarding with the community's template.
        val link = Uri.parse("https://contributor.link.example/c?community_slug=greenfield&uid=panel-7")
        // Built from the intent the intro started with, so the activity gets the invite's template
        // and slug just as the intro hands them on.
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, intro(link).getStarted()).setup().get()
        // The ?. covers the title view not existing yet while the pager builds its page.
        waitUntil { activity.findViewById<TextView>(R.id.tvTitle)?.text == "Welcome to Greenfield" }

        val next = activity.findViewById<Button>(R.id.btnNext)
        // Because the template has a single page, Next is already shown on the first page.
        assertTrue(next.isShown)
        next.performClick()

        // Both results are read right after the click, with no wait.
        assertTrue(AppPreferences.getSharedPreferences().getBoolean("has_onboarding_completed", false))
        assertEquals(LandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
