/*
 * Carries the outcome of an OAuth capture between Android components as a Parcelable.
 * writeToParcel flattens the three fields, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class OAuthCaptureResult(
        val type: String,
        val authorizationSuccessful: Boolean,
        val captureText: String
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly. The boolean travels as an int, where only 1
     * reads back as true.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            1 == source.readInt(),
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(type)
            writeInt((if (authorizationSuccessful) 1 else 0))
            writeString(captureText)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OAuthCaptureResult> = object : Parcelable.Creator<OAuthCaptureResult> {
            override fun createFromParcel(source: Parcel): OAuthCaptureResult = OAuthCaptureResult(source)
            override fun newArray(size: Int): Array<OAuthCaptureResult?> = arrayOfNulls(size)
        }
    }
}
