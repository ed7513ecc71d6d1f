/*
 * Holds a card decoded by Gson that sorts by msrAmount and carries a checked flag for Checkable.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.domain.contract.Checkable

data class RedeemCard(
    val currency: Currency,
    @SerializedName("lcy_amount")
    val lcyAmount: Int,
    @SerializedName("msr_amount")
    val msrAmount: Int,
    @SerializedName("enabled")
    val isEnabled: Boolean
) : Comparable<RedeemCard>, Checkable {
    /**
     * Declared in the class body, so equals, hashCode and copy ignore it.
     */
    override var isChecked: Boolean = false

    override fun compareTo(other: RedeemCard): Int {
        // Sorts ascending by msrAmount: 500 against 200 gives 300, a positive result.
        return (this.msrAmount - other.msrAmount)
    }
}
