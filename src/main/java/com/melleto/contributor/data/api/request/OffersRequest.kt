/*
 * Offer query body; ordering keeps its property name while both status integers use snake_case
 * keys.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class OffersRequest(
  val ordering: String,
  @SerializedName("max_response_status") val maxResponseStatus: Int,
  @SerializedName("request_status") val requestStatus: Int
)
