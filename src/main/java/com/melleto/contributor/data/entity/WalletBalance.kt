package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

/** Holds the wallet's redemption types and total balance in MSR **/
data class WalletBalance(
  @SerializedName("redemption_types") val redemptionTypes: List<RedemptionType>,
  @SerializedName("total_balance_msr") val totalBalanceMSR: Int
)
