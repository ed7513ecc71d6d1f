/*
 * Groups the redeemable cards of one wallet type, and sorts balances by how many cards each one
 * holds.
 */
package com.melleto.contributor.data.entity

data class RedeemableBalances(
    val walletType: String,
    val isAnyBalanceRedeemable: Boolean,
    val redeemableCards: List<RedeemCard>
): Comparable<RedeemableBalances> {
    override fun compareTo(other: RedeemableBalances) = redeemableCards.size.compareTo(other.redeemableCards.size)
}
