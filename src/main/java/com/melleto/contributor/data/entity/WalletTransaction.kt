/*
 * Holds one wallet transaction that Gson builds from JSON, with each SerializedName mapping a
 * snake_case key to a property, and lets it be passed between Android components as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. A field
 * added to one must therefore be added at the same position in the other, or every later value is
 * read into the wrong property.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.domain.contract.CornersAware
import com.melleto.contributor.domain.contract.DescriptionStyle

data class WalletTransaction(
        @SerializedName("amount_msr") val amountMsr: Int,
        val description: String? = null,
        @SerializedName("description_style") val descriptionStyle: DescriptionStyle? = null,
        val id: Int,
        @SerializedName("transaction_date") val transactionDate: String,
        val title: String,
        @SerializedName("title_style") val titleStyle: DescriptionStyle,
        @SerializedName("details_available") val detailsAvailable: Boolean? = false,
        @SerializedName("status") val jobStatus: Int,
        @SerializedName("type") val type: String?
) : Comparable<WalletTransaction>, CornersAware, Parcelable {
    /**
     * Because cornersType is declared in the body, it is left out of equals, hashCode and the
     * parcel, so a copy restored from a parcel starts again at 3.
     */
    override var cornersType: Int = 3

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readValue(Int::class.java.classLoader)?.let { DescriptionStyle.values()[it as Int] },
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            DescriptionStyle.values()[source.readInt()],
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readInt(),
            source.readString()
    )

    override fun compareTo(other: WalletTransaction) = if (id == other.id) 0 else 1

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(amountMsr)
        writeString(description)
        writeValue(descriptionStyle?.ordinal)
        writeInt(id)
        writeString(transactionDate)
        writeString(title)
        writeInt(titleStyle.ordinal)
        writeValue(detailsAvailable)
        writeInt(jobStatus)
        writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletTransaction> = object : Parcelable.Creator<WalletTransaction> {
            override fun createFromParcel(source: Parcel): WalletTransaction = WalletTransaction(source)
            override fun newArray(size: Int): Array<WalletTransaction?> = arrayOfNulls(size)
        }
    }
}
