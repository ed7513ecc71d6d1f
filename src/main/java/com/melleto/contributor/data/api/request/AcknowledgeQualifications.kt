/*
 * Gson writes the sample request id as sample_request_id, alongside a plain source string.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class AcknowledgeQualifications (

    @SerializedName("sample_request_id")
    val sampleRequestId: String,

    val source: String
)
