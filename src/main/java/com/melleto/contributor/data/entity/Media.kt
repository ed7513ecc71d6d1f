/*
 * Parcelable description of one media item: its id, name, size, date added, folder and content
 * Uri. It prints a readable summary, and writeToParcel and the Parcel constructor must read and
 * write the fields in the same order.
 */
package com.melleto.contributor.data.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.melleto.screenrecorder.ext.friendlySize
import com.melleto.screenrecorder.ext.userReadableDate

open class Media(
    val id: Long,
    val displayName: String,
    val size: Long,
    val dateAdded: Long,
    val folderBucketName: String,
    val contentURI: Uri
) : Parcelable {
    /**
     * Mutable and not written to the parcel, so it is null again after a round trip.
     */
    var mediaType: String? = null
    var deviceFetchablePath: String? = null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Media ID:").append(id).append("\n")
        sb.append("File Name:").append(displayName).append("\n")
        sb.append("Size:").append(size.friendlySize()).append("\n")
        sb.append("Date Added On:").append(dateAdded.userReadableDate).append("\n")
        sb.append("Folder Name:").append(folderBucketName)
        return sb.toString()
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is id, name, size, date, folder, Uri; the Parcel constructor reads in exactly this
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(displayName)
        dest.writeLong(size)
        dest.writeLong(dateAdded)
        dest.writeString(folderBucketName)
        dest.writeParcelable(contentURI, 0)
    }

    /**
     * Both string fields are non-null, so a parcel holding null there throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readParcelable<Parcelable>(Uri::class.java.classLoader) as Uri
    )

    companion object {
        // @JvmField exposes CREATOR as the static field Android looks up when unparcelling.
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = object : Parcelable.Creator<Media> {
            override fun createFromParcel(parcel: Parcel): Media {
                return Media(parcel)
            }

            override fun newArray(size: Int): Array<Media?> {
                return arrayOfNulls(size)
            }
        }
    }
}
