/*
 * Holds an attribute name, value and survey type, and is Parcelable so it can be put in a Bundle
 * or Intent. The name defaults to survey_category_ref. writeToParcel and the Parcel constructor
 * must handle the three strings in the same order.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class ProfileSurveyRequest(
    val profileSurveyAttributeName: String = "survey_category_ref",
    val profileSurveyAttributeValue: String,
    val profileSurveyType: String
) : Parcelable {
    /**
     * Reads the strings back in write order, and the !! throws if any of them comes back null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(writeParcel: Parcel, flags: Int) = with(writeParcel) {
        writeString(profileSurveyAttributeName)
        writeString(profileSurveyAttributeValue)
        writeString(profileSurveyType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileSurveyRequest> = object : Parcelable.Creator<ProfileSurveyRequest> {
            override fun createFromParcel(source: Parcel): ProfileSurveyRequest = ProfileSurveyRequest(source)
            override fun newArray(size: Int): Array<ProfileSurveyRequest?> = arrayOfNulls(size)
        }
    }
}
