/*
 * Waits for the first global layout in which the view has a non-zero measured width and height,
 * then unregisters itself so it acts only once. If the tooltips preference is unset and the
 * fragment is visible, it starts the tooltip spotlight sequence; otherwise it enables row clicks.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.view.View
import android.view.ViewTreeObserver
import com.melleto.contributor.utils.AppPreferences

class TooltipVisibilityChecker(
    private val view: View,
    private val fragment: MyDataFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Start the tooltips only if they were not completed yet and the fragment is visible.
            if (!AppPreferences.getSharedPreferences().getBoolean(" has_completed_mydata_tooltips", false) && fragment.isVisible) {
                fragment.showTooltipSpotlightSequence()
            } else {
                fragment.setRowClicksEnabled(true)
            }
        }
    }
}
