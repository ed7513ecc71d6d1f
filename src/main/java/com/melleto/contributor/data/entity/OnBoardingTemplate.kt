/*
 * Holds onboarding pages plus a flag for whether they came from the network, and flattens both
 * into a Parcel so the template can be passed between Android components.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

data class OnBoardingTemplate(val fetchedFromNetwork: Boolean = false, val onBoardingPages: List<OnBoardingAttributes>) : Parcelable {
    /**
     * Reads the flag and then the list, in the same order writeToParcel writes them; a missing
     * list makes the non-null assertion throw.
     */
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            source.createTypedArrayList(OnBoardingAttributes.CREATOR)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (fetchedFromNetwork) 1 else 0))
        dest.writeTypedList(onBoardingPages)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnBoardingTemplate> = object : Parcelable.Creator<OnBoardingTemplate> {
            override fun createFromParcel(source: Parcel): OnBoardingTemplate = OnBoardingTemplate(source)
            override fun newArray(size: Int): Array<OnBoardingTemplate?> = arrayOfNulls(size)
        }
    }
}
