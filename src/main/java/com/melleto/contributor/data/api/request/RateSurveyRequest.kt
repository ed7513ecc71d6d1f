/*
 * Survey rating body: Gson writes the three fields under the snake_case keys named in their
 * annotations.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class RateSurveyRequest(
    @SerializedName("sample_request_id") val sampleRequestId: Int,
    @SerializedName("overall_rating") val overallRating: Int,
    @SerializedName("rating_items") val ratingItems: MutableList<String>,
)
