/*
 * Holds one wallet balance, decoded from JSON through Gson's SerializedName keys and passed
 * between Android components as a Parcelable. The Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them, with each boolean stored as 1 or 0. CREATOR sends
 * framework unparceling to that constructor.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class Balance(
	@SerializedName("balance_msr") val balanceMsr: Int,
	@SerializedName("redeem_denominations") val redeemDenominations: Boolean,
	@SerializedName("redeem_full_balance") val redeemFullBalance: Boolean,
	@SerializedName("redemption_currency") val redemptionCurrency: String,
	@SerializedName("redemption_currency_amount") val redemptionCurrencyAmount: Float,
	@SerializedName("show_redemption_catalog") val showRedemptionCatalog: Boolean,
	val type: String,
	@SerializedName("wallet_description") val walletDescription: String,
	@SerializedName("wallet_title") val walletTitle: String,
	@SerializedName("currency") val pointsType: String,
	var isDefaultBalance: Boolean = false
): Comparable<Balance>, Parcelable {

	companion object {
		/**
		 * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
		 * up by that exact name.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<Balance> = object : Parcelable.Creator<Balance> {
			override fun createFromParcel(source: Parcel): Balance = Balance(source)
			override fun newArray(size: Int): Array<Balance?> = arrayOfNulls(size)
		}
	}

	/**
	 * The reads must follow writeToParcel's sequence. An int equal to 1 becomes true and any other
	 * value becomes false. A null string fails on the non-null assertion.
	 */
	constructor(source: Parcel) : this(
	source.readInt(),
	1 == source.readInt(),
	1 == source.readInt(),
	source.readString()!!,
	source.readFloat(),
	1 == source.readInt(),
	source.readString()!!,
	source.readString()!!,
	source.readString()!!,
	source.readString()!!,
	1 == source.readInt()
	)

	/**
	 * Any field added here needs a matching read at the same position in the Parcel constructor,
	 * or every later value shifts.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(balanceMsr)
		dest.writeInt((if (redeemDenominations) 1 else 0))
		dest.writeInt((if (redeemFullBalance) 1 else 0))
		dest.writeString(redemptionCurrency)
		dest.writeFloat(redemptionCurrencyAmount)
		dest.writeInt((if (showRedemptionCatalog) 1 else 0))
		dest.writeString(type)
		dest.writeString(walletDescription)
		dest.writeString(walletTitle)
		dest.writeString(pointsType)
		dest.writeInt((if (isDefaultBalance) 1 else 0))

	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Only type is compared. Equal types give 0 and differing types follow string order, whatever the other
	 * fields hold.
	 */
	override fun compareTo(other: Balance): Int {
		if (type != other.type) return type.compareTo(other.type)
		return 0

	}
}
