/*
 * Maps one wallet's redemption settings from JSON using Gson SerializedName keys: the MSR balance,
 * the redemption currency and amount, a wallet title and description, and flags for denominations
 * and the catalog.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class RedemptionType(
    @SerializedName("balance_msr")
    val balanceMSR: Int,
    @SerializedName("redeem_denominations")
    val redeemDenominations: Boolean,
    @SerializedName("redemption_currency")
    val redemptionCurrency: String,
    @SerializedName("redemption_currency_amount")
    val redemptionCurrencyAmount: Double,
    @SerializedName("show_redemption_catalog")
    val showRedemptionCatalog: Boolean,
    @SerializedName("type")
    val type: String,
    @SerializedName("wallet_description")
    val walleDescription: String,
    @SerializedName("wallet_title")
    val walletTitle: String
    )
