/*
 * Adds equal insets on all four sides of each item in a RecyclerView.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.production.R

/**
 * Even spacing around the gift cards and amount tiles.
 */
class GiftCardItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Half the spacing on each side puts neighbours one full spacing apart. For example, 16 px
        // gives 8 px on each side, while 15 px rounds down to 7.
        val spacing = parent.resources.getDimensionPixelSize(R.dimen.view_spacing_medium) / 2
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
