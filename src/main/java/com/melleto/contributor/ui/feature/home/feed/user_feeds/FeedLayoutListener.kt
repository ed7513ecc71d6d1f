/*
 * Waits for the feed view's first layout with a nonzero size, then tells the fragment that new
 * offers were scrolled and asks it whether to show the refer-a-friend modal. It passes the flag
 * from construction and whether the list's first item is completely visible.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class FeedLayoutListener(
        private val view: View,
        private val fragment: UserFeedsFragment,
        private val showModal: Boolean
) : ViewTreeObserver.OnGlobalLayoutListener
{
    override fun onGlobalLayout()
    {
        if (view.measuredWidth > 0 && view.measuredHeight > 0)
        {
            // Removing itself first makes this run once; otherwise every later layout pass would
            // repeat both fragment calls.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

            val recyclerView = view as RecyclerView

            fragment.onNewOffersScrolled()

            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager

            // A null layout manager, or one that isn't a LinearLayoutManager, makes this
            // comparison false.
            fragment.showReferFriendModalFor(showModal, layoutManager?.findFirstCompletelyVisibleItemPosition() == 0)
        }
    }
}
