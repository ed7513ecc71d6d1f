/*
 * Checks on each scroll of the feed list whether its first item is completely visible. At the top
 * it hides the new-offers snackbar and may show the refer-friends snackbar; anywhere else it calls
 * the fragment's handler for leaving the top.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.utils.AppPreferences

internal class FeedScrollListener(
        private val fragment: UserFeedsFragment
) : RecyclerView.OnScrollListener()
{
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
    {
        super.onScrolled(recyclerView, dx, dy)
        // The cast throws if the list uses any other kind of layout manager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
        {
            fragment.seeNewFeedOffersSnackbar?.dismiss()

            // The preference defaults to true, so the snackbar is shown until the flag is stored
            // as false.
            if (AppPreferences.getSharedPreferences().getBoolean("show_refer_friends_modal_dialog", true))
                fragment.showReferFriendModalSnackbar?.show()
        }
        else
        {
            // This runs on every scroll event away from the top, not just the first one.
            fragment.onScrolledAwayFromTop()
        }
    }
}
