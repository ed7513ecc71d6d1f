/*
 * Waits for the view's first layout with a nonzero size, then asks the fragment whether to show
 * the refer-friend modal. It passes the flag from construction and whether the list's first item
 * is completely visible. Unlike FeedLayoutListener, it makes no new-offers call.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ScrollPositionLayoutListener(
        private val view: View,
        private val fragment: UserFeedsFragment,
        private val showModal: Boolean
) : ViewTreeObserver.OnGlobalLayoutListener
{
    override fun onGlobalLayout()
    {
        if (view.measuredWidth > 0 && view.measuredHeight > 0)
        {
            // Detaching before the check means later layout passes don't repeat it.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // The cast throws if the observed view isn't a RecyclerView.
            val recyclerView = view as RecyclerView

            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager

            // A missing or non-linear layout manager makes the second argument false.
            fragment.showReferFriendModal(showModal, layoutManager?.findFirstCompletelyVisibleItemPosition() == 0)
        }
    }
}
