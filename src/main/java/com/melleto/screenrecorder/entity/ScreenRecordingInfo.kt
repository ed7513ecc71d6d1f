/*
 * Carries everything needed to start a recording as one immutable value that Android can pass
 * between components through a Parcel: app name, the media projection result code and Intent,
 * screen geometry, video encoder settings and output file naming. writeToParcel writes the fifteen
 * fields in declaration order, and the Parcel constructor, called by the CREATOR companion, reads
 * them back in that same order, so both lists must stay aligned field for field.
 */
package com.melleto.screenrecorder.entity

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

data class ScreenRecordingInfo(

    val appName: String,
    val mediaProjectionRequestResultCode: Int,
    val mediaProjectRequestResultIntent: Intent,
    val screenHeight: Int,
    val screenWidth: Int,
    val screenDensity: Int,
    val orientation: Int,
    val screenRefreshRate: Int,
    val videoEncodingBitRate: Int,
    val videoFrameRate: Int,
    val videoEncoderAsInt: Int,
    val videoOutputFormat: Int,
    val folderName: String,
    val fileName: String,
    val fileExtension: String

)  : Parcelable {

    /**
     * Each !! throws a NullPointerException if a string or the Intent comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readParcelable(Intent::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        parcel.writeInt(mediaProjectionRequestResultCode)
        parcel.writeParcelable(mediaProjectRequestResultIntent, flags)
        parcel.writeInt(screenHeight)
        parcel.writeInt(screenWidth)
        parcel.writeInt(screenDensity)
        parcel.writeInt(orientation)
        parcel.writeInt(screenRefreshRate)
        parcel.writeInt(videoEncodingBitRate)
        parcel.writeInt(videoFrameRate)
        parcel.writeInt(videoEncoderAsInt)
        parcel.writeInt(videoOutputFormat)
        parcel.writeString(folderName)
        parcel.writeString(fileName)
        parcel.writeString(fileExtension)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds the Parcelable factory; newArray returns an array of the
     * requested size with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<ScreenRecordingInfo> {
        override fun createFromParcel(parcel: Parcel): ScreenRecordingInfo {
            return ScreenRecordingInfo(parcel)
        }

        override fun newArray(size: Int): Array<ScreenRecordingInfo?> {
            return arrayOfNulls(size)
        }
    }
}
