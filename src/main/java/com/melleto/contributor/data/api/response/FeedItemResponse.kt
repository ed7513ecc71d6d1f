/*
 * Holds one feed entry as read from JSON, with each property bound to its key through Gson's
 * SerializedName, while item and properties stay as raw JsonObject trees. Entries order by
 * priority alone.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class FeedItemResponse(
        @SerializedName("id") val id: Int,
        @SerializedName("guid") val guid: String,
        @SerializedName("item_type") val type: String,
        @SerializedName("priority") val priority: Int,
        @SerializedName("item") val item: JsonObject,
        @SerializedName("created_date") val createdDate: String,
        @SerializedName("updated_date") val updatedDate: String,
        @SerializedName("properties") val properties: JsonObject? = null
) : Comparable<FeedItemResponse> {

    /**
     * Sorting ascending puts lower numbers first: priority 1 against 3 gives a negative result.
     * Equal priorities compare as 0 even when other fields differ.
     */
    override fun compareTo(other: FeedItemResponse): Int = priority.compareTo(other.priority)

}
