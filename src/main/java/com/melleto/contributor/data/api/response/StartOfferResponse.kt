/*
 * Offer start reply whose message and next action may both be absent.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class StartOfferResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("next_action") val nextAction: String?
)
