/*
 * Extends Media with a playback duration, builds a readable multi-line summary, and makes the item
 * Parcelable. Reading and writing must keep one fixed field order: id, name, duration, size, date
 * added, folder, URI.
 */
package com.melleto.contributor.data.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.melleto.screenrecorder.ext.friendlySize
import com.melleto.screenrecorder.ext.userReadableDate
import com.melleto.screenrecorder.ext.userReadableDuration

class PlayableMedia(id: Long, displayName: String, val duration: Long,
                    size: Long,
                    dateAdded: Long,
                    folderBucketName: String,
                    contentURI: Uri) : Media(id, displayName, size, dateAdded, folderBucketName, contentURI) {
    /**
     * The arguments are read in writeToParcel's order, with duration as the third long, so both
     * sides must change together. A null string or URI in the parcel makes the assertions throw.
     */
    constructor(source: Parcel) : this(
    source.readLong(),
    source.readString()!!,
    source.readLong(),
    source.readLong(),
    source.readLong(),
    source.readString()!!,
    source.readParcelable<Uri>(Uri::class.java.classLoader)!!
    )

    /**
     * Formats duration, size and date through extension helpers, putting one field on each line.
     */
    override fun toString(): String {
        return "Media ID:${id}\n" +
                "File Name:${displayName}\n" +
                "Duration:${duration.userReadableDuration}\n" +
                "Size:${size.friendlySize()}\n" +
                "Date Added On:${dateAdded.userReadableDate}\n" +
                "Folder Name:${folderBucketName}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(displayName)
        dest.writeLong(duration)
        dest.writeLong(size)
        dest.writeLong(dateAdded)
        dest.writeString(folderBucketName)
        // Writes the URI as a nested Parcelable, which the constructor reads back using Uri's
        // class loader.
        dest.writeParcelable(contentURI, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayableMedia> = object : Parcelable.Creator<PlayableMedia> {
            override fun createFromParcel(source: Parcel): PlayableMedia = PlayableMedia(source)
            override fun newArray(size: Int): Array<PlayableMedia?> = arrayOfNulls(size)
        }
    }
}
