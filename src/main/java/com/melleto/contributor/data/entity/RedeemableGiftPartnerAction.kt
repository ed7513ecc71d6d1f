/*
 * Describes a redeem action for a gift partner, with a string resource label, and sorts by partner
 * name.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class RedeemableGiftPartnerAction(
        val redeemPartnerName: String,
        @StringRes
        val actionText: Int
): Comparable<RedeemableGiftPartnerAction> {
    /**
     * These vars sit outside the constructor, so they hold mutable form input that equals,
     * hashCode, toString and copy all ignore.
     */
    var selectedRedeemableCard: RedeemCard? = null
    var primaryEmail: String? = null
    var confirmEmail: String? = null
    var termsAndConditionsChecked: Boolean? = false
    override fun compareTo(other: RedeemableGiftPartnerAction) = redeemPartnerName.compareTo(other.redeemPartnerName)
}
