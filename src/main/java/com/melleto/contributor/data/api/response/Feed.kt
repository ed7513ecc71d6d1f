/*
 * Gson model holding two nullable item lists; the JSON key feed fills the offers property.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class Feed(
    @SerializedName(value = "stories")
    val stories: List<FeedItemResponse>?,

    @SerializedName(value = "feed")
    val offers: List<FeedItemResponse>?
)
