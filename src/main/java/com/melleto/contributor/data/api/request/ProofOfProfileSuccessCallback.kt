/*
 * Gson model mapping srid and cid to named fields. Optional quota_values is kept as a raw
 * JsonObject, and it defaults to null when omitted.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ProofOfProfileSuccessCallback(
    @SerializedName("srid")
    val sampleRequestId: String,
    @SerializedName("cid")
    val userId: Int,
    val communities: List<String>,
    @SerializedName("quota_values")
    val quotaValues: JsonObject? = null
)
