/*
 * Periodic-update body: type defaults to "periodic-update", profileItems may be null, and the
 * residence country id is sent under the country key.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class NetworkVoteRequest (
  @SerializedName("guid") val guid: String,
  @SerializedName("type") val type: String = "periodic-update",
  @SerializedName("items") val profileItems: JsonObject?,
  @SerializedName("communities") val communities: List<String>,
  @SerializedName("country") val countryOfResidenceId: String,
)
