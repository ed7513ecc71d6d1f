/*
 * Wraps a list of balances.
 */
package com.melleto.contributor.data.entity

data class DefaultRedemptionOption(
    val balances: List<Balance>
): Comparable<DefaultRedemptionOption> {
    override fun compareTo(other: DefaultRedemptionOption): Int {
        // Compares the lists' hash codes, so equal lists give 0 but the order reflects no balance
        // amount.
        return balances.hashCode().compareTo(other.balances.hashCode())
    }
}
