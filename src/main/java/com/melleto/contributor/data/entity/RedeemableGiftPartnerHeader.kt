/*
 * Names a gift partner header; headers sort by giftPartnerName, comparing case-sensitively.
 */
package com.melleto.contributor.data.entity

data class RedeemableGiftPartnerHeader(
    val giftPartnerName: String
): Comparable<RedeemableGiftPartnerHeader> {
    override fun compareTo(other: RedeemableGiftPartnerHeader) = giftPartnerName.compareTo(other.giftPartnerName)
}
