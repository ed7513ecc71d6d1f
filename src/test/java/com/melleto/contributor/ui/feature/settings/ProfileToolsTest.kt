/*
 * Checks three profile maintenance tools reached from settings, against two survey answers saved
 * before each test. The dump page must list the answers. The random delete must remove some of
 * them and name each removed question on its own line. The data inbox run must process the
 * backend's single data package into kept answers. The database is read directly on the IO
 * dispatcher to compare it with what the screens show.
 */
package com.melleto.contributor.ui.feature.settings

import android.view.View
import android.widget.TextView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val surveys get() = AppComponent.provideDatabase(context).getNativeSurveyDao()
    @get:Rule val server = Backend()

    @Before
    fun setUp() {
        runBlocking(Dispatchers.IO) {
            // Two keys holding three values in all, one for gender and two for languages, which
            // gives the totals the dump page is expected to show.
            surveys.saveNativeSurveyProcessedResponses(listOf(
                SurveyResponse("gender", listOf("female"), true),
                SurveyResponse("languages", listOf("en", "pt"), true)
            ))
        }
    }

    @Test
    fun dumpListsTheKeptAnswersRemoveDeletesSomeAndTheDataInboxIsKept() {
        val activity = openSettings().get()
        activity.findViewById<View>(R.id.tvDumpProfile).performClick()
        waitUntil { activity.shows("Total keys: 2") && activity.shows("Total values: 3") }
        waitUntil { activity.shows("languages") && activity.shows("female") }

        activity.onBackPressed()
        waitUntil { activity.findViewById<View>(R.id.tvDeleteRandomProfileItems)?.isShown == true }
        activity.findViewById<View>(R.id.tvDeleteRandomProfileItems).performClick()
        val removed = { activity.findViewById<TextView>(R.id.tvItemsRemoved)?.text?.toString().orEmpty() }
        waitUntil { removed().isNotEmpty() }

        val left = runBlocking(Dispatchers.IO) { surveys.getProcessedResponses(true) }.map { it.questionId }
        // Removed and remaining ids must add up to the two seeded keys; the wait above keeps the
        // text nonempty, since an empty string would still count as one line.
        assertEquals(2, left.size + removed().lines().size)
        assertEquals(emptyList<String>(), left.filter { it in removed().lines() })

        activity.onBackPressed()
        // The quoted value checks that escaped quotes survive the trip from the package data into
        // a stored answer.
        server.state().account("test@contributor.test").dataPackages.single().getAsJsonObject("data").addProperty("top_site", "news \"daily\"")
        waitUntil { activity.findViewById<View>(R.id.tvRunProcessDataInbox)?.isShown == true }
        activity.findViewById<View>(R.id.tvRunProcessDataInbox).performClick()
        waitUntil { activity.shows("1 data package(s) processed") }
        assertEquals(1, server.state().account("test@contributor.test").dataPackages.single().get("status").asInt)
        val kept = runBlocking(Dispatchers.IO) { surveys.getProcessedResponses(true) }.associate { it.questionId to it.responses }
        // apps_used is not set by this test, so it must already be in the package the backend
        // holds.
        assertEquals(listOf("12"), kept["apps_used"])
        assertEquals(listOf("news \"daily\""), kept["top_site"])
    }
}
