/*
 * Gson-mapped row of a wallet transaction section, with optional value and detail fields,
 * adjustable corner styling and ordering by label.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.domain.contract.CornersAware
import com.melleto.contributor.domain.contract.DescriptionStyle

data class WalletTransactionSectionData(
	@SerializedName("label") val label: String,
	@SerializedName("type") val type: String,
	@SerializedName("value") val value: String?,
	@SerializedName("style") val style: DescriptionStyle,
	@SerializedName("details_available") val detailsAvailable: Boolean?,
	@SerializedName("details_type") val detailsType: String?,
	@SerializedName("details_url") val detailsUrl: String?
) : CornersAware, Comparable<WalletTransactionSectionData> {

    /**
     * Mutable after parsing and outside equals and hashCode, since it is declared in the body.
     */
    override var cornersType: Int = 3

	/**
	 * Compares labels only, so equal labels give 0.
	 */
	override fun compareTo(other: WalletTransactionSectionData): Int = this.label.compareTo(other.label)

}
