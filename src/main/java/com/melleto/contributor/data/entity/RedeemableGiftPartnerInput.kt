/*
 * Holds the terms text, terms link and link label for a redeem partner's input, and sorts by
 * partner name.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class RedeemableGiftPartnerInput(
    val redeemPartnerName: String,
    @StringRes
    val termsText: Int,
    val termsLink: String,
    @StringRes
    val linkText: Int
): Comparable<RedeemableGiftPartnerInput> {
    override fun compareTo(other: RedeemableGiftPartnerInput) = redeemPartnerName.compareTo(other.redeemPartnerName)
}
