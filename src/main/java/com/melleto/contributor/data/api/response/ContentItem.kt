/*
 * Holds one content item parsed from JSON by Gson, with each snake_case key mapped to a property
 * through SerializedName and five of those properties overriding FeedProperties. The parsed seen
 * and opened flags stay fixed, while separate mutable copies record what the user does locally. An
 * item can become a StoryItem for story display, and items sort by numeric id alone.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ContentItem(
    val id: Int,

    val guid: String,

    @SerializedName(value = "icon_url")
    val iconURL: String?,

    @SerializedName(value = "title")
    val title: String?,

    @SerializedName(value = "description")
    val description: String?,

    @SerializedName(value = "preferred_aspect_ratio")
    val aspectRatio: String?,

    @SerializedName(value = "html_url")
    val htmlURL: String?,

    @SerializedName(value = "html")
    val htmlContent: String?,

    @SerializedName(value = "links")
    val links: List<Link>?,

    @SerializedName(value = "user_specific")
    val isUserSpecific: Boolean,

    @SerializedName(value = "seen")
    val seen: Boolean,

    @SerializedName(value = "opened")
    val opened: Boolean,

    @SerializedName(value = "open_by_default")
    var openByDefault: Boolean,

    @SerializedName(value = "expiry_date")
    override val expiryDate: String?,

    @SerializedName(value = "updated_date")
    override val updatedDate: String?,

    @SerializedName(value = "properties")
    override val properties: JsonObject?,

    @SerializedName(value = "item_type")
    override val itemType: String?,

    @SerializedName(value = "priority")
    override val priority: Int?,

    ) : FeedProperties, Comparable<ContentItem> {
    /**
     * openedByUser and seenByUser start as copies of the parsed flags and can then change without
     * touching the server values.
     */
    var openedByUser = opened
    var seenByUser = seen
    /**
     * A null priority becomes 0, the title becomes the story text rather than the description, and
     * feedItem keeps a reference back to this item.
     */
    fun toStoryItem(): StoryItem = StoryItem(
        id = this.id,
        priority = this.priority ?: 0,
        itemType = this.itemType,
        imageURL = this.iconURL,
        storyDescription = this.title,
        feedItem = this
    )

    /**
     * Only id is used, so id 3 sorts before id 10 whatever the other fields hold.
     */
    override fun compareTo(other: ContentItem): Int = this.id.compareTo(other.id)
}
