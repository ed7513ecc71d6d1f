/*
 * Bundles the stories to update with the status change to apply to them, and makes the pair
 * Parcelable. writeToParcel stores the stories first and the type's ordinal second. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable

data class UpdateStoryStatusRequest(
    val storiesToUpdate: UpdateStories,
    val requestPath: UpdateStoryStatusType
) : Parcelable {
    constructor(parcel: Parcel) : this(
        storiesToUpdate = parcel.readParcelable(UpdateStories::class.java.classLoader)!!,
        requestPath = UpdateStoryStatusType.values()[parcel.readInt()]
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(storiesToUpdate, 0)
        parcel.writeInt(requestPath.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateStoryStatusRequest> = object : Parcelable.Creator<UpdateStoryStatusRequest> {
            override fun createFromParcel(parcel: Parcel): UpdateStoryStatusRequest {
                return UpdateStoryStatusRequest(parcel)
            }

            override fun newArray(size: Int): Array<UpdateStoryStatusRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
