/*
 * Carries styling values read from JSON and lets them cross Android Parcel boundaries.
 * writeToParcel and the Parcel constructor must handle the same three values in the same order:
 * two strings, then the flag as an int.
 */
package com.melleto.contributor.data.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class Style (
        @SerializedName ("background_color")    val backgroundColor: String?,
        @SerializedName ("layout_type")         val layoutType: String?,
        @SerializedName ("use_white_text")      val useWhiteText: Boolean) : Parcelable {

    constructor(source: Parcel) : this (
        source.readString(),
        source.readString(),
        1 == source.readInt() )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(backgroundColor)
        writeString(layoutType)
        // The boolean travels as 1 or 0, and the reading constructor treats only 1 as true.
        writeInt((if (useWhiteText) 1 else 0))
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Style> = object : Parcelable.Creator<Style> {
            override fun createFromParcel(source: Parcel): Style = Style(source)
            override fun newArray(size: Int): Array<Style?> = arrayOfNulls(size)
        }
    }
}
