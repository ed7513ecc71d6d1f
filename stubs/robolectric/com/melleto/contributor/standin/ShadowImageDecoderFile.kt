package com.melleto.contributor.standin

import android.graphics.ImageDecoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream

/**
 * Fills a gap in Robolectric's own ImageDecoder shadow: it lacks SDK 35's nCreate(fd, length, …),
 * the call an ImageView makes to show a file Uri (the community art the app saves), so the view
 * threw. This reads the file as Robolectric reads an image stream; everything else stays Robolectric's.
 */
@Implements(value = ImageDecoder::class, isInAndroidSdk = false)
class ShadowImageDecoderFile : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder? =
            ShadowImageDecoder.nCreate(FileInputStream(fd), ByteArray(0), preferAnimation, source)
    }
}
