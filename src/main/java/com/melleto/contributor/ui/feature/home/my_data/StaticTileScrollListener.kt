/*
 * Once the categories list settles, replaces the static tile at the held index through the
 * fragment, and in the completion block removes a scroll listener from the categories list and
 * sends the device language to the presenter.
 */
package com.melleto.contributor.ui.feature.home.my_data

import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.data.entity.StaticTile
import java.util.Locale

internal class StaticTileScrollListener(
    private val index: Int,
    private val fragment: MyDataFragment,
    private val tile: StaticTile) :
    RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE && index > -1) {
            fragment.updateStaticTileAt(index, tile) {
                fragment.requireView().findViewById<RecyclerView>(ViewIds.rvDataCategories).removeOnScrollListener(this)
                // Locale.getDefault().language gives the ISO 639 code of the default locale, for
                // example en.
                fragment.presenter.setLanguage(Locale.getDefault().language)
            }
        }
    }

}
