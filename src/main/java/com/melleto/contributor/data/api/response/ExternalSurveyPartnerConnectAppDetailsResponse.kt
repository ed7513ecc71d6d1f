/*
 * Gson model wrapping the profile_items array; each element holds a ref and a Label.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class ExternalSurveyPartnerConnectAppDetailsResponse (
    @SerializedName(value = "profile_items")
    val profileItems: List<ExternalSurveyPartnerProfileItem>
)
