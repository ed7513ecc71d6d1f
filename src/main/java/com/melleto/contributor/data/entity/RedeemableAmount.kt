/*
 * Models one redeemable amount read by Gson from the JSON keys enabled, lcy_amount and msr_amount,
 * and sorts by msrAmount in ascending order.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class RedeemableAmount(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("lcy_amount")
    val lcyAmount: Int,
    @SerializedName("msr_amount")
    val msrAmount: Int
): Comparable<RedeemableAmount> {
    /**
     * The sign of the difference sets the order: 500 against 200 gives 300, so this amount sorts
     * after the other.
     */
    override fun compareTo(other: RedeemableAmount) = msrAmount - other.msrAmount
}
