package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonPrimitive
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.layOut
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.request.StartNativeProfileSurveyRequest
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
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
    fun aCategoryOpensItsProfileSurveyAndShowsCompletedAfterIt() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.menuMyData).performClick()
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvDataCategories) != null }
        val list = activity.findViewById<RecyclerView>(R.id.rvDataCategories)
        waitUntil { layOut(list); shows(list, "Household") }
        waitUntil { shows(list, "Profile completed: 0%") }

        row(list, "The basics").performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.melleto.contributor.ui.feature.home.feed.job.JobActivity", started.intent.component?.className)
        assertEquals("PROFILE_SURVEY", started.intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE"))
        assertEquals("basics", started.intent.getStringExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE"))
        assertEquals(106, started.requestCode and 0xffff)

        // The survey answers both questions of the category, then hands its request back.
        server.state().users[1]!!.answers.apply { put("gender", JsonPrimitive("male")); put("birth_year", JsonPrimitive("1990")) }
        val result = Intent().putExtra("EXTRA_ARGUMENTS_DATA", StartNativeProfileSurveyRequest("basics", false))
        shadowOf(activity).receiveResult(started.intent, 201, result)
        waitUntil { layOut(list); shows(row(list, "The basics"), context.getString(R.string.label_my_data_category_completed)) }
        waitUntil { layOut(list); shows(list, "Profile completed: 50%") }
        assertEquals(true, server.state().categoryComplete(server.state().users[1]!!, "basics"))
    }
}
