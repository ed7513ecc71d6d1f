/*
 * Shows each StoryItem as a padded TextView, drawn bold until the story is checked or its feed
 * item has been seen. The adapter writes into the list and items it was given (isChecked,
 * seenByUser, removals), so whoever holds that list sees those changes. The id-based methods find
 * a story with indexOfFirst, act on the first match only, and do nothing for an unknown id.
 */
package com.melleto.contributor.ui.feature.home.feed.view_holder

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.StoryItem
import com.melleto.contributor.ui.feature.home.feed.user_feeds.StoryActions
import com.melleto.contributor.ui.feature.home.feed.user_feeds.StoryCallbacks

/**
 * The stories row of the feed. Tapping a story shows it (reported once) and opens it; finished
 * stories are drawn plain, unfinished ones bold.
 */
class FeedItemsAdapter(
    private val stories: MutableList<StoryItem>,
    private val storyCallbacks: StoryCallbacks,
    private val storyActions: StoryActions
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set when the adapter is attached and null before that, so scrollToStory does nothing until
     * the adapter is on a list.
     */
    private var recyclerView: RecyclerView? = null

    private class StoryHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int = stories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        StoryHolder(TextView(parent.context).apply {
            setPadding(24, 24, 24, 24)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val story = stories[position]
        (holder.itemView as TextView).apply {
            text = story.storyDescription
            // Example: isChecked false and seenByUser false gives BOLD; either flag true gives
            // NORMAL.
            setTypeface(null, if (story.isChecked || story.feedItem.seenByUser) Typeface.NORMAL else Typeface.BOLD)
            setOnClickListener {
                // The seenByUser check makes onStoryShown fire on the first tap only, while every
                // tap still reaches onStoryClicked.
                if (!story.feedItem.seenByUser) {
                    story.feedItem.seenByUser = true
                    storyActions.onStoryShown(story.id)
                }
                storyCallbacks.onStoryClicked(story.feedItem)
            }
        }
    }

    fun finishStory(storyId: Int) {
        val index = stories.indexOfFirst { it.id == storyId }
        if (index >= 0) {
            stories[index].isChecked = true
            notifyItemChanged(index)
        }
    }

    fun resetStories() {
        stories.forEach { it.isChecked = false }
        // Only isChecked is cleared, so stories whose feed item was already seen stay NORMAL after
        // the redraw.
        notifyDataSetChanged()
    }

    fun scrollToStory(storyId: Int) {
        val index = stories.indexOfFirst { it.id == storyId }
        if (index >= 0) recyclerView?.scrollToPosition(index)
    }

    fun dismissStory(storyId: Int) {
        val index = stories.indexOfFirst { it.id == storyId }
        if (index >= 0) {
            stories.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
