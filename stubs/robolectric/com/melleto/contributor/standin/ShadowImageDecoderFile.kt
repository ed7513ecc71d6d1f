package com.melleto.contributor.standin

import android.graphics.ImageDecoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.shadows.ShadowNativeImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream

/**
 * Fills a gap in Robolectric's legacy ImageDecoder shadow: it lacks SDK 35's nCreate(fd, length, …),
 * the call an ImageView makes to show a file Uri (the community art the app saves), so the view
 * threw. This reads the file as Robolectric reads an image stream; everything else stays Robolectric's.
 * It stands in under LEGACY graphics only: under NATIVE its picker takes Robolectric's
 * ShadowNativeImageDecoder, which has that call and decodes for real.
 */
@Implements(value = ImageDecoder::class, isInAndroidSdk = false, shadowPicker = ShadowImageDecoderFile.Picker::class)
class ShadowImageDecoderFile : ShadowImageDecoder() {
    class Picker : GraphicsShadowPicker<Any>(ShadowImageDecoderFile::class.java, ShadowNativeImageDecoder::class.java)

    companion object {
        @JvmStatic
        @Implementation
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder? =
            ShadowImageDecoder.nCreate(FileInputStream(fd), ByteArray(0), preferAnimation, source)
    }
}
