/*
 * Names a list of wallet transactions; groups order by a case-sensitive comparison of groupName.
 */
package com.melleto.contributor.data.entity

data class WalletTransactionsGroup(
        val groupName: String,
        val walletTransactions: List<WalletTransaction>
) : Comparable<WalletTransactionsGroup> {
    override fun compareTo(other: WalletTransactionsGroup) = groupName.compareTo(other.groupName)
}
