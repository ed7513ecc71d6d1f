// Stand-in for a text recogniser (an OCR engine), which no registry here serves and which would
// outgrow the one caller that reads text from a recording's frames: it reads no text from a
// frame, so a content validation with markers does not match.
package textrecognition

import android.graphics.Bitmap

object TextRecognizer {
    @Suppress("UNUSED_PARAMETER")
    fun recognize(frame: Bitmap): String = ""
}
