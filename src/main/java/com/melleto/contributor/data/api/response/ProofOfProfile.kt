package com.melleto.contributor.data.api.response

import com.google.gson.annotations.c_2

/**
 * Only listItem is nullable, so quota_items may be absent from the payload.
 */
data class ProofOfProfile(
    @c_2("sample_request_id")     val sampleRequestId: String,
    @c_2("targeting")     val targeting: String,
    @c_2("callback_url")     val callBackUrl: String,
    @c_2("pop_version") val popVersion :String,
    @c_2("quota_items") val listItem : List<String>?
)
