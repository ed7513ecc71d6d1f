/*
 * Gson-mapped sample request with targeting, callback URL and version; its quota item list is
 * declared nullable, so it may be absent.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class ProofOfProfile(
    @SerializedName("sample_request_id")     val sampleRequestId: String,
    @SerializedName("targeting")     val targeting: String,
    @SerializedName("callback_url")     val callBackUrl: String,
    @SerializedName("pop_version") val popVersion :String,
    @SerializedName("quota_items") val listItem : List<String>?
)
