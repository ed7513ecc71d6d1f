/*
 * Walks a category profile survey from My data end to end. The Household row starts JobActivity
 * for a result with the profile-survey extras, and the job page starts SurveyActivity. Two
 * questions are answered, one with a single choice and one with two, and user 1's answers on the
 * fake server must then hold "2" and [dog, cat]. The survey's result is handed back through the
 * job page to My data, whose row must read completed and whose total must move from 0% to 50%.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.view.View
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.layOut
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.answer
import com.melleto.contributor.ui.feature.home.myData
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.openMyData
import com.melleto.contributor.ui.feature.home.startJob
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class MyDataFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun aCategorysProfileSurveyAnsweredWithTwoChoicesIsRecordedAndShowsCompleted() {
        val activity = openMyData()
        val list = activity.myData()
        waitUntil { shows(list, "Profile completed: 0%") }

        row(list, "Household").performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(JobActivity::class.java.name, started.intent.component?.className)
        assertEquals("PROFILE_SURVEY", started.intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE"))
        assertEquals("household", started.intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE"))
        // Masking with 0xffff keeps the low 16 bits of the request code, so any bits set above
        // them when a fragment makes the request don't affect the check; 106 passes unchanged.
        assertEquals(106, started.requestCode and 0xffff)

        // The job page starts the survey: one page a question, the pets question with two choices.
        val (job, surveyStarted) = startJob(Robolectric.buildActivity(JobActivity::class.java, started.intent).setup().get())
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, surveyStarted.intent).setup().get()
        waitUntil { survey.shows(context.getString(R.string.action_exit_job)) }
        answer(survey, "Two")
        answer(survey, "Dog", "Cat")
        waitUntil { survey.shows(context.getString(R.string.label_profile_survey_completion_title)) }
        val user = server.state().users[1]!!
        // The single choice "Two" is stored as the string "2", and the list equality also requires
        // the two choices in the order they were tapped.
        assertEquals("2", user.answers["household_size"]!!.asString)
        assertEquals(listOf("dog", "cat"), user.answers["pets"]!!.asJsonArray.map { it.asString })

        // Continue hands the survey's result back through the job page to My data.
        survey.findViewById<View>(R.id.btnAction).performClick()
        handBack(survey, job)
        handBack(job, activity)
        // Each poll lays the list out again, so rows rebound after the result are measured before
        // their text is checked.
        waitUntil { layOut(list); shows(row(list, "Household"), context.getString(R.string.label_my_data_category_completed)) }
        waitUntil { layOut(list); shows(list, "Profile completed: 50%") }
        assertEquals(true, server.state().categoryComplete(user, "household"))
    }
}
