/*
 * Holds a balance in two amounts plus its currency; ordering compares only balanceMsr and ignores
 * balanceLcy and currency.
 */
package com.melleto.contributor.data.entity

data class UserDisplayBalance(
    val balanceMsr: Int,
    val balanceLcy: Float,
    val currency: Currency
):Comparable<UserDisplayBalance>{
    override fun compareTo(other: UserDisplayBalance): Int {
        return balanceMsr.compareTo(other.balanceMsr)
    }
}
