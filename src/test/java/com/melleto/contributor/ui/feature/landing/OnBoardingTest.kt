package com.melleto.contributor.ui.feature.landing

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.entity.OnBoardingAttributes
import com.melleto.contributor.data.entity.OnBoardingTemplate
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.onboarding.OnBoardingActivity
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(signedIn = false)

    @Test
    fun pagesFromTheTemplateShowAndNextFinishesOnboardingIntoLanding() {
        // As IntroActivity hands it over: the default community kept, the template from the backend.
        val repository = AppComponent.provideCommunityRepository(context)
        runBlocking(Dispatchers.IO) { repository.myCommunityOrDefault() }
        @Suppress("UNCHECKED_CAST")
        val pages = (runBlocking { repository.getOnBoardingParameters(2, "default") } as Result.Success)
            .data.responseData as List<OnBoardingAttributes>
        val intent = Intent(context, OnBoardingActivity::class.java)
            .putExtra("EXTRA_ARGUMENTS_DATA", OnBoardingTemplate(true, pages))
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.tvTitle)?.text == "Paid surveys" }

        activity.findViewById<Button>(R.id.btnNext).performClick()

        assertTrue(AppPreferences.getSharedPreferences().getBoolean("has_onboarding_completed", false))
        assertEquals(LandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
