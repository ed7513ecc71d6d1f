package com.melleto.contributor.ui.feature.home.feed.user_feeds

import com.melleto.contributor.data.api.response.ContentItem

/**
 * A story tapped in the feed's story row.
 */
interface StoryCallbacks {
    fun onStoryClicked(contentItem: ContentItem)
}
