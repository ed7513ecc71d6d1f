/*
 * Gives each exit-page item a 6 dp inset on all four sides.
 */
package com.melleto.contributor.ui.feature.home.exit_job.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.ext.dpToPx

/** Even spacing around every row and category tile. */
class ExitJobItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Insets add up between neighbours, so two adjacent tiles end 12 dp apart while the list
        // edge gets 6 dp.
        val space = dpToPx(6, view.context)
        outRect.set(space, space, space, space)
    }
}
