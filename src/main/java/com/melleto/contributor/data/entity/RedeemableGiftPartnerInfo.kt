/*
 * Describes a gift partner with title and description string resource ids and a terms link string,
 * and sorts by partner name.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class RedeemableGiftPartnerInfo(
    val giftPartnerName: String,
    @StringRes
    val title: Int,
    @StringRes
    val description: Int,
    val termsLinks: String
): Comparable<RedeemableGiftPartnerInfo> {
    override fun compareTo(other: RedeemableGiftPartnerInfo) = giftPartnerName.compareTo(other.giftPartnerName)
}
