/*
 * Waits for a RecyclerView's scrolling to come to rest, then simulates a tap on the item at one
 * fixed adapter position.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import androidx.recyclerview.widget.RecyclerView

internal class ClickOnIdleScrollListener(
        private val view : RecyclerView,
        private val position : Int
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
            // If that position has no bound view holder, nothing is clicked; the listener is not
            // removed here, so it runs again on each later idle state.
            view.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
    }
}
