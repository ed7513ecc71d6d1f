/*
 * Exercises two background services directly against the test backend. The proof-of-profile job
 * must acknowledge the pending qualification whether or not the saved answers match, and send a
 * proof only when they do. The one-shot survey network sync work must reach the backend as a track
 * event and a vote.
 */
package com.melleto.contributor.utils

import android.content.Intent
import android.os.Looper
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.entity.SurveyResponse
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
class BackgroundJobsTest {
    @get:Rule val server = Backend()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter over the backend's user 1, read again on each use; getValue throws if no user has
     * that id.
     */
    private val account get() = server.state().users.getValue(1)

    /**
     * Saves each pair as a one-answer survey response, blocking until the write ends so the job
     * that runs next sees it.
     */
    private fun answer(vararg answers: Pair<String, String>) = runBlocking(Dispatchers.IO) {
        AppComponent.provideDatabase(context).getNativeSurveyDao()
            .saveNativeSurveyProcessedResponses(answers.map { SurveyResponse(it.first, listOf(it.second), true) })
    }

    private fun runProofOfProfileJob() {
        // Creates the service and calls onStartJob directly with null parameters, without going
        // through a job scheduler.
        Robolectric.buildService(ProofOfProfileService::class.java).create().get().onStartJob(null)
    }

    @Test
    fun matchingPendingQualificationIsAcknowledgedAndProven() {
        // household_size 2 is the matching case; the next test uses 1, which must not match.
        answer("gender" to "female", "household_size" to "2")
        runProofOfProfileJob()
        waitUntil { account.popSuccesses.isNotEmpty() && account.ackedQualifications.isNotEmpty() }
        assertEquals(setOf("7001"), account.ackedQualifications)
        assertEquals(1, account.popSuccesses.size)
        assertEquals("female", account.popSuccesses[0].getAsJsonObject("quota_values").get("gender").asString)
    }

    @Test
    fun pendingQualificationThatDoesNotMatchSendsNoProof() {
        answer("gender" to "female", "household_size" to "1")
        runProofOfProfileJob()
        waitUntil { account.ackedQualifications.isNotEmpty() }
        // A proof could arrive after the acknowledgement, so the test waits and drains the main
        // looper before checking that none came.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("7001"), account.ackedQualifications)
        assertTrue(account.popSuccesses.isEmpty())
    }

    @Test
    fun oneShotSurveySyncReachesTheBackend() {
        val service = Robolectric.buildService(OneShotService::class.java).create().get()
        val work = Intent()
            .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "EXTRA_ARGUMENTS_MYDATA_SURVEY_NETWORK_SYNC_ACTION")
            .putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE", "household")
        // what JobIntentService does with each enqueued work item
        OneShotService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, work)
        waitUntil { account.trackEvents.isNotEmpty() && account.votes.isNotEmpty() }
        assertEquals("household", account.trackEvents[0].get("source").asString)
        assertEquals("periodic-update", account.votes[0].get("type").asString)
    }
}
