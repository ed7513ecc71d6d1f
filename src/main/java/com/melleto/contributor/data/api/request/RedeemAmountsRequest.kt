/*
 * Redemption body; walletType is sent under the redemption_type key.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class RedeemAmountsRequest(
    @SerializedName("redemption_type") val walletType: String)
