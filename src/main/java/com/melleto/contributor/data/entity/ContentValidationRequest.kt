/*
 * Bundles a media file with its validation settings so that both can be written to a Parcel and
 * rebuilt from it as one object.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class ContentValidationRequest(
    val mediaFile: PlayableMedia,
    val checkContentValidation: Validation
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them, and the !! throws if
     * either value comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PlayableMedia::class.java.classLoader)!!,
        parcel.readParcelable(Validation::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mediaFile, 0)
        parcel.writeParcelable(checkContentValidation, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContentValidationRequest> {
            override fun createFromParcel(parcel: Parcel): ContentValidationRequest {
                return ContentValidationRequest(parcel)
            }

            override fun newArray(size: Int): Array<ContentValidationRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
