/*
 * After the observed list first lays out with a nonzero size, finds the stories row in the
 * fragment's feed. It then searches that row's nested list for the first story that should open by
 * default but is not yet opened, and asks the fragment to scroll to it and click it. The search
 * runs once, and only while the fragment is visible.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.StoryItem
import com.melleto.contributor.data.entity.Stories
import com.melleto.contributor.ui.feature.home.feed.view_holder.FeedItemsAdapter

internal class StoryScrollLayoutListener(
        private val view: View,
        private val fragment: UserFeedsFragment
) : ViewTreeObserver.OnGlobalLayoutListener
{
    override fun onGlobalLayout()
    {
        if (view.measuredWidth > 0 && view.measuredHeight > 0)
        {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

            val viewPager = view as RecyclerView

            // The listener is already removed, so if the fragment isn't visible now the automatic
            // open is skipped for good.
            if (fragment.isVisible)
            {
                val feedAdapter = fragment.feedAdapter
                // indexOfFirst gives -1 when the feed has no Stories item; that position finds no
                // view holder, so listAdapter ends up null.
                val positionOfStories = feedAdapter?.items()?.indexOfFirst { it is Stories }

                // The stories row's item view is itself a RecyclerView; a row that isn't currently
                // bound gives null.
                val listAdapter = positionOfStories?.let {
                    fragment.rvUserFeeds.findViewHolderForAdapterPosition(positionOfStories)?.itemView as? RecyclerView?
                }
                // First story that should open by default but has not been opened yet
                val nonOpenedStoryPosition = (listAdapter?.adapter as? FeedItemsAdapter)?.items()?.indexOfFirst {
                    it is StoryItem && (it.feedItem?.openByDefault == true && it.feedItem?.opened == false)
                }

                // Null means a lookup along the chain failed and -1 means no story matched; both
                // skip the scroll and click.
                if (nonOpenedStoryPosition != null && nonOpenedStoryPosition > -1)
                    fragment.scrollToItemAndClickFor(listAdapter, nonOpenedStoryPosition)
            }
        }
    }
}
