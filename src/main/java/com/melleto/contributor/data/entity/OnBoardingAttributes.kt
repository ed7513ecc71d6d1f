/*
 * Describes one onboarding page, with Gson keys mapped to properties and defaults filling any
 * argument the constructor is called without. pageIndex has no default, so every call must supply
 * it. Parcelable support lets a page pass between Android components, so writeToParcel and the
 * Parcel constructor must stay in step.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class OnBoardingAttributes(
        @SerializedName("layout") val layout: String = "basic",
        @SerializedName("image_url") var imageURL: String = "https://static-assets.example/onboard/android/default_1.png",
        @SerializedName("title") val title: String = "Video Tasks",
        @SerializedName("show_pill") val showPill: Boolean = false,
        @SerializedName("pill_text") val pillText: String? = null,
        @SerializedName("text") val description: String = "Simply screen record everyday apps for higher rewards than traditional surveys",
        @SerializedName("show_next_button") val showNextButton: Boolean = false,
        var pageIndex: Int
) : Parcelable {
    /**
     * The field order here matches writeToParcel: layout, imageURL, title, showPill, pillText,
     * description, showNextButton, pageIndex. Only pillText is read without !!, because it may be
     * null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            1 == source.readInt(),
            source.readString(),
            source.readString()!!,
            1 == source.readInt(),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(layout)
        writeString(imageURL)
        writeString(title)
        // Booleans are stored as ints, 1 for true and 0 for false, and read back by comparing with
        // 1.
        writeInt((if (showPill) 1 else 0))
        writeString(pillText)
        writeString(description)
        writeInt((if (showNextButton) 1 else 0))
        writeInt(pageIndex)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnBoardingAttributes> = object : Parcelable.Creator<OnBoardingAttributes> {
            override fun createFromParcel(source: Parcel): OnBoardingAttributes = OnBoardingAttributes(source)
            override fun newArray(size: Int): Array<OnBoardingAttributes?> = arrayOfNulls(size)
        }
    }
}
