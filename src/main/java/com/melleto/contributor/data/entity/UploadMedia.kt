/*
 * Carries one media item to upload, with its format type and an optional content-validation flag,
 * across Android Parcel boundaries. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR builds instances through that constructor.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

data class UploadMedia(
    val uploadDataFormatType: String,
    val mediaToUpload: Media,
    val skippedContentValidation: Boolean? = null
) : Parcelable {
    /**
     * The read order must match writeToParcel; the !! throws if the string or Media comes back
     * null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable(Media::class.java.classLoader)!!,
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uploadDataFormatType)
        dest.writeParcelable(mediaToUpload, 0)
        // writeValue keeps null apart from false, so skippedContentValidation round-trips as null,
        // true or false.
        dest.writeValue(skippedContentValidation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UploadMedia> = object : Parcelable.Creator<UploadMedia> {
            override fun createFromParcel(source: Parcel): UploadMedia {
                return UploadMedia(source)
            }

            override fun newArray(size: Int): Array<UploadMedia?> {
                return arrayOfNulls(size)
            }
        }
    }
}
