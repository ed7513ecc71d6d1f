/*
 * Redemption request whose one field is sent as redemption_type.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class RedeemACPointsRequest(
    @SerializedName("redemption_type") val redemptionType: String
)
