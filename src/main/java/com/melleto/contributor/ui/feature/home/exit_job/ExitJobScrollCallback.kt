/*
 * Scrolls the exit page toward its action row when the adapter asks for it, and closes the
 * keyboard first.
 */
package com.melleto.contributor.ui.feature.home.exit_job

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.data.entity.ExitJobAction
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.parentView

class ExitJobScrollCallback(private val activity: ExitJobActivity) : ScrollCallback {
    override fun onScrollToAction() {
        // The index is -1 when the page has no action row, and findViewByPosition then finds no
        // view, so no scroll happens.
        val itemPosition = activity.exitJobPageAdapter.items.indexOfFirst { item -> item is ExitJobAction }
        // Posting runs the work later on the view's message queue, after the current layout pass.
        activity.findViewById<RecyclerView>(ViewIds.rvExitJobPage)?.post { postScrollToItem(itemPosition) }
    }

    private fun postScrollToItem(position: Int) {
        hideKeyboard(activity)
        // Waits for the platform's short animation duration after hiding the keyboard, and only
        // then scrolls.
        activity.findViewById<RecyclerView>(ViewIds.rvExitJobPage)?.postDelayed({
            smoothScrollToPosition(position, 70)
        }, activity.hostContext.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
    }

    /**
     * Scrolls only if the target row is currently laid out and has a parent. The position only
     * decides whether to move, and the move is always a fixed downward offset, for example 70 dp
     * converted to pixels.
     */
    private fun smoothScrollToPosition(position: Int, offset: Int) {
        val layoutManager = activity.findViewById<RecyclerView>(ViewIds.rvExitJobPage).layoutManager
        val child = (if (layoutManager is GridLayoutManager) {
            layoutManager
        } else {
            null
        })?.findViewByPosition(position)
        if (child != null && child.parentView != null) {
            activity.findViewById<RecyclerView>(ViewIds.rvExitJobPage)?.smoothScrollBy(0, dpToPx(offset, activity.hostContext)) }
    }
}
