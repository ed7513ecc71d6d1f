/*
 * Describes a gift card redemption with two integer amounts, a Currency and an optional email.
 * Gson sends them under the annotated keys, and currency under its property name. The class is
 * also Parcelable, and since fields are read back by position, the Parcel constructor and
 * writeToParcel must keep the same order.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.data.entity.Currency

data class RedeemGiftCardRequest(
    @SerializedName("redemption_type") val redemptionType: String,
    @SerializedName("msr_amount") val msrAmount: Int,
    @SerializedName("lcy_amount") val currencyAmount: Int,
    val currency: Currency,
    @SerializedName("paypal_email") val partnerEmail: String? = null,
) : Parcelable {

    /**
     * Reads in writeToParcel's order. Currency is restored by ordinal, so reordering its constants
     * changes the result. A null partnerEmail comes back as null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        Currency.values()[source.readInt()],
        source.readString()
    )

    /**
     * The write order is string, int, int, int, string, and any change must be mirrored in the
     * Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(redemptionType)
        dest.writeInt(msrAmount)
        dest.writeInt(currencyAmount)
        // The currency is parcelled by its ordinal.
        dest.writeInt(currency.ordinal)
        dest.writeString(partnerEmail)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RedeemGiftCardRequest> =
            object : Parcelable.Creator<RedeemGiftCardRequest> {
                override fun createFromParcel(source: Parcel): RedeemGiftCardRequest =
                    RedeemGiftCardRequest(source)

                override fun newArray(size: Int): Array<RedeemGiftCardRequest?> = arrayOfNulls(size)
            }
    }
}
