/*
 * Exercises the app usage capture page of a workshop survey from the first tap to the stored
 * answer. The test seeds one daily usage record, grants usage access, opens a capture offer whose
 * page type is android_app_usage_capture, and taps the start link in its instructions web view. It
 * then checks three places the data lands: the backend's upload record, the JSON file left in the
 * app's USAGE folder, and the processed response the survey DAO keeps for the app_usage page. That
 * response's storage fields must match the upload's bucket and url.
 */
package com.melleto.contributor.ui.feature.home.survey.capture

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.os.Process
import com.melleto.contributor.TestSupport.Backend
import com.google.gson.JsonParser
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.waitUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class AppUsageCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theAppUsageIsUploadedAndBecomesThePagesAnswer() {
        val now = System.currentTimeMillis()
        // The record runs from one hour before now (3,600,000 ms) to one minute before now (60,000
        // ms), with 900,000 ms, or fifteen minutes, in the foreground.
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            UsageStatsBuilder.newBuilder().setPackageName("com.example.maps").setFirstTimeStamp(now - 3_600_000)
                .setLastTimeStamp(now - 60_000).setTotalTimeInForeground(900_000).build()
        )
        // usage access granted in the settings
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        val activity = CaptureSurveySupport.openCaptureOffer(server, "android_app_usage_capture", """{"id":"app_usage",
            |"data_type":"android_app_usage","data_format":"json","data_type_logo":"","label":{"en":"App usage"},"show_instructions":true,
            |"instructions":{"android":{"en":"{base}pages/usage"}}}""".trimMargin())
        // The start link can only be tapped once the instructions web view exists, which
        // show_instructions set to true leads to.
        waitUntil { activity.findViewById<android.webkit.WebView>(com.melleto.contributor.production.R.id.webViewCaptureInstructions) != null }

        CaptureSurveySupport.tapInstructionsLink(activity.window.decorView, "app://job-engine/start-android-screen-time-stats-capture")

        // the usage file went to the storage stand-in with the keys the backend handed out, and its record is completed
        val uploads = server.account.uploads
        // Uploads complete asynchronously. The single() that follows also fails if more than one
        // upload was made.
        waitUntil { uploads.values.any { it.get("upload_status")?.asString == "completed" } }
        val upload = uploads.values.single()
        assertEquals("json", upload.get("media_type").asString)
        // The key the file was stored under must equal the url the backend handed out.
        assertEquals(upload.get("url").asString, upload.get("stored_key").asString)
        // The USAGE folder must hold exactly one file. The usage record's package name is read
        // from the first session, under mPackageName.
        val sent = JsonParser.parseString(java.io.File(context.filesDir, "USAGE").listFiles()!!.single().readText()).asJsonObject
        assertEquals("com.example.maps", sent.getAsJsonArray("sessions")[0].asJsonObject
            .getAsJsonObject("usageStats").get("mPackageName").asString)
        // The stored byte count must equal the local file's length, which shows the whole file was
        // sent.
        assertEquals(java.io.File(context.filesDir, "USAGE").listFiles()!!.single().length(), upload.get("stored_bytes").asLong)

        // the upload's record is the page's answer
        val dao = AppComponent.provideDatabase(context).getNativeSurveyDao()
        // A lambda, so that each call, including each pass of waitUntil, queries the database
        // afresh on Dispatchers.IO.
        val kept = { runBlocking(Dispatchers.IO) { dao.getNativeSurveyProcessedResponse("app_usage", false) } }
        waitUntil { kept() != null }
        // the answer column keeps one JSON object, which reads back split at its commas
        val answer = JsonParser.parseString(kept()!!.responses.joinToString(",")).asJsonObject
        // The answer points at the upload: storage type s3, the upload's bucket, and its url as
        // the path.
        assertEquals("s3", answer.get("storage_type").asString)
        assertEquals(upload.get("aws_bucket").asString, answer.get("bucket_name").asString)
        assertEquals(upload.get("url").asString, answer.get("path").asString)
    }
}
