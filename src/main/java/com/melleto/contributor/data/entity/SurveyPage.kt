/*
 * Carries a survey page's number, index type and page type between Android components as a Parcel.
 * The Parcel constructor reads the fields in the order writeToParcel writes them (int, int, then
 * string), so any added field must be written and read at the same position.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

data class SurveyPage(val pageNum: Int,
                      val pageIndexType: Int,
                      val pageType: String) : Parcelable {

    /**
     * If readString() returns null, the !! throws rather than building a page with a null type.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageNum)
        parcel.writeInt(pageIndexType)
        parcel.writeString(pageType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SurveyPage> {

        override fun createFromParcel(parcel: Parcel): SurveyPage {
            return SurveyPage(parcel)
        }

        override fun newArray(size: Int): Array<SurveyPage?> {
            return arrayOfNulls(size)
        }
    }
}
