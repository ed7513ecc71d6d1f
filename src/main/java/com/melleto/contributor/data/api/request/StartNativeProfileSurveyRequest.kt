/*
 * Holds a survey category and a completion flag, and implements Parcelable so the request can be
 * written into and rebuilt from an Android Parcel.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class StartNativeProfileSurveyRequest(
    val surveyReferenceCategory: String,
    val surveyAlreadyCompleted: Boolean
): Parcelable {

    // Fields are read back in the same order as written in writeToParcel
    constructor(source: Parcel) : this(
        source.readString()!!,
        1 == source.readInt()
    )

    /**
     * Returns zero because nothing special, such as a file descriptor, is written into the Parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(surveyReferenceCategory)
        // The Boolean is written as an Int, 1 for true and 0 for false, and on reading only 1
        // counts as true.
        dest.writeInt((if (surveyAlreadyCompleted) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StartNativeProfileSurveyRequest> =
            object : Parcelable.Creator<StartNativeProfileSurveyRequest> {
                override fun createFromParcel(source: Parcel): StartNativeProfileSurveyRequest =
                    StartNativeProfileSurveyRequest(source)

                override fun newArray(size: Int): Array<StartNativeProfileSurveyRequest?> = arrayOfNulls(size)
            }
    }
}
