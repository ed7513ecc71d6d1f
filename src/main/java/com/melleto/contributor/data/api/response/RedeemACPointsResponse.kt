/*
 * Points redemption result that Android can pass through a Parcel; writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.melleto.contributor.data.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RedeemACPointsResponse(
    @SerializedName("redemption_type")val redemptionType: String,
    val title: String,
    val message: String,
    val amount: Float
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; each !! throws if a string was
     * written as null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readFloat()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(redemptionType)
        writeString(title)
        writeString(message)
        writeFloat(amount)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RedeemACPointsResponse> =
            object : Parcelable.Creator<RedeemACPointsResponse> {
                override fun createFromParcel(source: Parcel): RedeemACPointsResponse = RedeemACPointsResponse(
                    source
                )

                override fun newArray(size: Int): Array<RedeemACPointsResponse?> = arrayOfNulls(size)
            }
    }

}
