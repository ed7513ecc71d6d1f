/*
 * Checks the content validation screen, which splits a recording into frames and tests each frame
 * against a check-file-content rule. The test writes a 64-byte file, registers frames at 0 and 1
 * second with ShadowMediaMetadataRetriever, and opens ContentValidationActivity with a
 * ContentValidationRequest in its EXTRA_ARGUMENTS_DATA extra. The list must show a header row for
 * the rule and then one row per frame, with each frame saved as a PNG under FRAMES. Tapping a
 * frame row starts TextProcessingDetailsActivity, which must show that frame's name and its failed
 * text result.
 */
package com.melleto.contributor.ui.feature.home.survey.capture

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melleto.contributor.data.entity.ContentValidationRequest
import com.melleto.contributor.data.entity.PlayableMedia
import com.melleto.contributor.data.entity.Validation
import com.melleto.contributor.production.R
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.ContentValidationActivity
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.details.TextProcessingDetailsActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class ContentValidationTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun theRecordingsFramesAreCheckedAndOneOpensItsText() {
        // The file only has to exist. Its frames come from the shadow retriever registered below,
        // not from decoding these bytes.
        val video = File(context.filesDir, "REC1.mp4").apply { writeBytes(ByteArray(64)) }
        val uri = Uri.fromFile(video)
        // two seconds of recording: a frame at 0 s and at 1 s
        listOf(0L, 1_000_000L).forEach {
            // Frame times are in microseconds, as MediaMetadataRetriever.getFrameAtTime expects,
            // so 1_000_000 is one second.
            ShadowMediaMetadataRetriever.addFrame(context, uri, it, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        }
        // The rule looks for the key Total. The plain 8 by 8 bitmaps carry no such text, so each
        // frame row reads Content not matched.
        val validation = Validation("check-file-content", JsonObject().apply { add("keys", JsonArray().apply { add("Total") }) })
        val request = ContentValidationRequest(PlayableMedia(1, video.name, 1500, 64, 0, "Screen", uri), validation)
        val activity = Robolectric.buildActivity(
            ContentValidationActivity::class.java,
            Intent(context, ContentValidationActivity::class.java).putExtra("EXTRA_ARGUMENTS_DATA", request)
        ).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.rvVideoTextProcessing)
        // Three rows: the rule header with its name and params first, then frame_000 and
        // frame_001, numbered in the order the frames were added.
        waitUntil { list.childCount == 3 }
        assertEquals(listOf("check-file-content", validation.params.toString()), texts(list.getChildAt(0)))
        assertEquals(listOf("frame_000.png", "Content not matched"), texts(list.getChildAt(1)))
        assertEquals(listOf("frame_001.png", "Content not matched"), texts(list.getChildAt(2)))
        // The second frame must already be written as a non-empty PNG under FRAMES.
        assertTrue(File(context.filesDir, "FRAMES/frame_001.png").length() > 0)

        // Child 2 is the second frame's row, so the details screen opens for frame_001.
        list.getChildAt(2).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TextProcessingDetailsActivity::class.java.name, next.component?.className)
        // The recorded intent is replayed into a new activity, because Robolectric only records
        // starts and does not launch them.
        val details = Robolectric.buildActivity(TextProcessingDetailsActivity::class.java, next).setup().get()
        waitUntil { details.findViewById<android.widget.TextView>(R.id.tvTextValidationStatus).text.isNotEmpty() }
        // The status is filled asynchronously, hence the wait above. false agrees with the Content
        // not matched shown in the list.
        assertEquals("Text validation result: false", details.findViewById<android.widget.TextView>(R.id.tvTextValidationStatus).text.toString())
        assertEquals("frame_001.png", details.findViewById<android.widget.TextView>(R.id.tvToolbarTitle).text.toString())
    }
}
