/*
 * Groups a heading with its rows of WalletTransactionSectionData. Sections sort by heading through
 * String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class WalletTransactionSection constructor(
    @SerializedName ("heading")               val heading: String,
    @SerializedName ("data")                  val data: List<WalletTransactionSectionData>): Comparable<WalletTransactionSection> {
    override fun compareTo(other: WalletTransactionSection) = heading.compareTo(other.heading)
}
