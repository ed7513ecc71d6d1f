/*
 * Leaves an 8 dp gap below every feed row.
 */
package com.melleto.contributor.ui.feature.home.feed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the feed's rows apart.
 */
class FeedItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converts dp to px through density and truncates; at density 2.75 this gives 22 px.
        outRect.set(0, 0, 0, (8 * view.resources.displayMetrics.density).toInt())
    }
}
