/*
 * Holds one story entry that Gson parses from JSON. It wraps a ContentItem with its type, image
 * and text, and adds a local enabled flag and a checked state.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.domain.contract.Checkable

data class StoryItem constructor (
    val id: Int,
    val priority: Int,
    @SerializedName ("item_type")       val itemType: String?,
    @SerializedName ("image_url")       val imageURL: String?,
    @SerializedName ("text")            val storyDescription: String?,
    @SerializedName ("item")            val feedItem: ContentItem,
    /**
     * Enabled by default.
     **/
    var enabled: Boolean  = true)

    : Comparable<StoryItem>, Checkable {
    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    override var isChecked: Boolean = false

    /**
     * Sorts by id alone; priority is never consulted.
     */
    override fun compareTo(other: StoryItem): Int {
        return id.compareTo(other.id)
    }
}
