/*
 * Waits for the categories list to stop scrolling, then pushes the held featured items into the
 * fragment's category adapter and hides the loader.
 */
package com.melleto.contributor.ui.feature.home.my_data

import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.ProfileFeaturedItems

internal class CategoryScrollListener(
        private val index: Int,
        private val fragment: MyDataFragment,
        private val items: ProfileFeaturedItems
): RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // A negative index skips the update, and the listener does not remove itself, so each
        // later idle state repeats it.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && index > -1) {
            fragment.run {
                dataCategoryAdapter.updateItems(items)
                hideLoader()
            }
        }
    }

}
