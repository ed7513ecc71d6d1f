package com.melleto.contributor.ui.feature.home.feed.user_feeds

/**
 * What happens to a story of the feed's story row.
 */
interface StoryActions {
    fun onStoryFinished(storyId: Int)
    fun onStoryReset()
    fun onStoryShown(storyId: Int)
    fun onStoryDismissed(storyId: Int)
}
