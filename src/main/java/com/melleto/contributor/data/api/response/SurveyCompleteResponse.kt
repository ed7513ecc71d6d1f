/*
 * Holds the result of finishing a survey and makes it parcelable. Fields are written as two
 * strings and then an int, and the Parcel constructor reads them back in that same order.
 */
package com.melleto.contributor.data.api.response

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class SurveyCompleteResponse constructor(
    val eventType: String,
    val eventMessage: String,
    val eventShowPayment: Boolean): Parcelable {

    /**
     * Both strings are asserted non-null, so a parcel holding a null string at either position
     * throws NullPointerException when it is read.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
            source.readString()!!,
            1 == source.readInt()

    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {

        writeString(eventType)
        writeString(eventMessage)
        writeInt((if (eventShowPayment) 1 else 0))
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SurveyCompleteResponse> = object : Parcelable.Creator<SurveyCompleteResponse> {
            override fun createFromParcel(source: Parcel): SurveyCompleteResponse = SurveyCompleteResponse(source)
            override fun newArray(size: Int): Array<SurveyCompleteResponse?> = arrayOfNulls(size)
        }
    }
}
