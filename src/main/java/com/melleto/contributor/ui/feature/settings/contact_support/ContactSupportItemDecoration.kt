/*
 * Adds the contact_support_item_spacing dimension below every item, the last one included, and
 * leaves the other sides at zero.
 */
package com.melleto.contributor.ui.feature.settings.contact_support

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.production.R

/** Spaces the contact-support page items apart. */
class ContactSupportItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = view.resources.getDimensionPixelSize(R.dimen.contact_support_item_spacing)
    }
}
