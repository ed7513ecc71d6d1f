/*
 * Takes the offer titled Breakfast habits, recorded under id 101, from the home feed through the
 * native survey, and checks what the backend records. The started intent is sent through a Parcel
 * before the survey opens, so its extras must survive the marshalling a real activity start
 * applies. Two answers finish the survey. The test then expects JobCompletionActivity, the stored
 * workshop response, the profile answer and offer status, a periodic-update vote and one tracked
 * event.
 */
package com.melleto.contributor.ui.feature.home.survey

import android.content.Intent
import android.os.Parcel
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.standin.ShadowJobWorkScheduler
import com.melleto.contributor.ui.feature.home.answer
import com.melleto.contributor.ui.feature.home.completeWelcomeSteps
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.ui.feature.home.home
import com.melleto.contributor.ui.feature.home.startOffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp", shadows = [ShadowJobWorkScheduler::class])
class NativeSurveyTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun aWorkshopSurveyAnsweredToTheEndIsRecordedAndCompleted() {
        server.completeWelcomeSteps()
        val started = startOffer(home(), "Breakfast habits").second
        // The offer is started for a result, and the test pins its request code at 103.
        assertEquals(103, started.requestCode)

        // The system hands the intent on through a parcel; this offer has no properties.
        val parcel = Parcel.obtain().apply { started.intent.writeToParcel(this, 0); setDataPosition(0) }
        // Bundle extras are unparcelled lazily with this class loader, so it must be the app's
        // loader for the survey's own parcelable extras to load.
        val delivered = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(SurveyActivity::class.java.classLoader) }
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, delivered).setup().get()
        answer(survey, "Every day")
        answer(survey, "Female")
        // The survey signals its end by a start for result, so the wait is on that and not on the
        // backend.
        waitUntil { shadowOf(survey).peekNextStartedActivityForResult() != null }

        assertEquals(JobCompletionActivity::class.java.name, shadowOf(survey).nextStartedActivityForResult.intent.component?.className)
        val user = server.state().users[1]!!
        // The response and status for offer 101 can arrive after the completion screen is started,
        // hence a second wait.
        waitUntil { user.workshopResponses[101] != null && user.offerStatus[101] == "completed" }
        // Answers are stored as codes, not as the labels tapped: Every day is stored as daily, and
        // Female as female.
        assertEquals("daily", user.workshopResponses[101]!!["breakfast_often"].asString)
        assertEquals("female", user.answers["gender"]!!.asString)
        assertEquals("completed", user.offerStatus[101])
        // The profile answer is synced in the background: the network vote and the new items tracked from this survey.
        waitUntil { user.votes.any { it["type"].asString == "periodic-update" } && user.trackEvents.isNotEmpty() }
        // single() also fails the test if more than one event was tracked.
        assertTrue(user.trackEvents.single()["source"].asString.endsWith("cb/workshop/101"))
    }
}
