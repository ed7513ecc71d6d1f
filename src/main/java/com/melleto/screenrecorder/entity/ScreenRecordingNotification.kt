/*
 * Holds the channel, colors, icons and text for a screen-recording notification, as a Parcelable
 * so it can travel in an Intent or Bundle. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR rebuilds each instance through that constructor.
 */
package com.melleto.screenrecorder.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class ScreenRecordingNotification(
    @ColorRes val notificationColor: Int,
    val notificationChannelId: String,
    val notificationChannelName: String,
    @DrawableRes val notificationIconResource: Int,
    val notificationTitleText: String,
    val notificationSubTitleText: String?,
    @DrawableRes val notificationStopActionResource: Int,
    @DrawableRes val notificationCancelActionResource: Int,
    val notificationStopActionText: String,
    val notificationCancelActionText: String
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel field by field. Only the subtitle may
     * come back null; the !! on the other strings throws NullPointerException if the parcel holds
     * null there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notificationColor)
        parcel.writeString(notificationChannelId)
        parcel.writeString(notificationChannelName)
        parcel.writeInt(notificationIconResource)
        parcel.writeString(notificationTitleText)
        parcel.writeString(notificationSubTitleText)
        parcel.writeInt(notificationStopActionResource)
        parcel.writeInt(notificationCancelActionResource)
        parcel.writeString(notificationStopActionText)
        parcel.writeString(notificationCancelActionText)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up when unparceling this
         * class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenRecordingNotification> = object : Parcelable.Creator<ScreenRecordingNotification> {
            override fun createFromParcel(parcel: Parcel): ScreenRecordingNotification {
                return ScreenRecordingNotification(parcel)
            }

            override fun newArray(size: Int): Array<ScreenRecordingNotification?> {
                return arrayOfNulls(size)
            }
        }
    }
}
