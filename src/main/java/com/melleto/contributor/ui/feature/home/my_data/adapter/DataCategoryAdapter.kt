/*
 * Binds the my-data rows. Each MyDataItem's type picks the layout in onCreateViewHolder and its
 * data class picks the binder in onBindViewHolder, so the two must agree, for example
 * TYPE_STATIC_TILES with StaticTiles. Taps go to the listeners passed in, but only while
 * clicksEnabled is true, and the flag is read at tap time. The fragment owns items and edits it
 * directly before notifying; featuredItems is the only state the adapter sets itself, and it fills
 * the profile attributes row.
 */
package com.melleto.contributor.ui.feature.home.my_data.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.ProfileFeaturedItems
import com.melleto.contributor.data.entity.ConnectedAppGroup
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.DataCategory
import com.melleto.contributor.data.entity.MyDataItem
import com.melleto.contributor.data.entity.MyDataSocialAd
import com.melleto.contributor.data.entity.StaticTiles
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.CategoryClickListener
import com.melleto.contributor.ui.feature.home.my_data.MyDataItemListener
import com.melleto.contributor.ui.feature.home.my_data.ProfileAttributeListener
import com.melleto.contributor.ui.feature.home.my_data.connected_apps.ConnectedAppFragment

/**
 * The my-data list: stat tiles, the profile attributes row, social ads, the profile categories and
 * the connected apps, each a MyDataItem of one of the types below.
 */
class DataCategoryAdapter(
    val items: MutableList<MyDataItem>,
    private val categoryClickListener: CategoryClickListener,
    private val profileAttributeListener: ProfileAttributeListener,
    private val itemListener: MyDataItemListener
) : RecyclerView.Adapter<DataCategoryAdapter.ItemHolder>() {

    /** While false (a tooltip is showing) taps on the rows are ignored. */
    var clicksEnabled = true

    /**
     * Null until updateItems is first called; until then the attributes row shows an empty
     * subtitle.
     */
    private var featuredItems: ProfileFeaturedItems? = null

    fun updateItems(featuredItems: ProfileFeaturedItems) {
        this.featuredItems = featuredItems
        // Only that row is redrawn. Without such a row the items are still kept for a later bind.
        val index = items.indexOfFirst { it.type == TYPE_PROFILE_ATTRIBUTES }
        if (index > -1) notifyItemChanged(index)
    }

    /**
     * Throws ClassCastException if the row does not hold a DataCategory. The handler edits that
     * same DataCategory, so the next bind of the row shows it as completed.
     */
    fun surveyHandlerAt(index: Int) = CategoryItemSurveyHandler(items[index].data as DataCategory)

    override fun getItemCount() = items.size

    /**
     * Returns the stored type, one of the constants below, which onCreateViewHolder turns into a
     * layout.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Every type other than tiles and social ad, including profile attributes, categories and
        // connected apps, shares the row layout.
        val layout = when (viewType) {
            TYPE_STATIC_TILES -> R.layout.item_my_data_tiles
            TYPE_SOCIAL_AD -> R.layout.item_my_data_social_ad
            else -> R.layout.item_my_data_row
        }
        return ItemHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // Dispatch is on the data's class. Data of any unlisted class, such as the String of the
        // profile attributes row, falls to the last branch, whose subtitle joins the featured
        // labels with ", ". A group row's subtitle counts the connected apps against all apps in
        // the group, for example 2 of 5.
        when (val data = item.data) {
            is StaticTiles -> holder.bindTiles(data)
            is MyDataSocialAd -> holder.bindSocialAd(data)
            is DataCategory -> holder.bindRow(
                data.label.localizedValue,
                holder.itemView.context.getString(if (data.isCompleted) R.string.label_my_data_category_completed else R.string.label_my_data_category_open)
            ) { categoryClickListener.onCategoryClicked(data) }
            is ConnectedAppGroup -> holder.bindRow(
                ConnectedAppFragment.groupLabel(holder.itemView.context, data.group),
                holder.itemView.context.getString(R.string.label_my_data_connected_count, data.apps.count { it.setupStatus == "connected" }, data.apps.size)
            ) { itemListener.onConnectedAppGroupTapped(data) }
            is ConnectedApps -> holder.bindRow(ConnectedAppFragment.groupLabel(holder.itemView.context, data.type), data.setupStatus) {
                // A connected app goes to onUsageStartedTapped; any other setup status goes to
                // onConnectedAppTapped.
                if (data.setupStatus == "connected") itemListener.onUsageStartedTapped(data) else itemListener.onConnectedAppTapped(data)
            }
            else -> holder.bindRow(
                holder.itemView.context.getString(R.string.label_my_attributes),
                featuredItems?.let { featured -> featured.listItems.joinToString { it.standAloneLabel } }.orEmpty()
            ) { profileAttributeListener.onProfileAttributeClicked(data.toString()) }
        }
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The tap checks clicksEnabled when it happens, so changing the flag needs no rebind.
         */
        fun bindRow(title: String, subtitle: String, onClick: () -> Unit) {
            itemView.findViewById<TextView>(R.id.tvMyDataRowTitle).text = title
            itemView.findViewById<TextView>(R.id.tvMyDataRowSubtitle).text = subtitle
            itemView.setOnClickListener { if (clicksEnabled) onClick() }
        }

        fun bindTiles(tiles: StaticTiles) {
            val container = itemView.findViewById<LinearLayout>(R.id.llStaticTiles)
            // Holders are reused, so tiles from an earlier bind are cleared first.
            container.removeAllViews()
            for (tile in tiles.staticTiles) {
                val tileView = TextView(itemView.context)
                tileView.text = itemView.context.getString(
                    R.string.label_my_data_tile, tile.title, tile.value, if (tile.showPercentageSign) "%" else "", tile.subTitle
                )
                tileView.setTextColor(Color.WHITE)
                // Color.parseColor throws IllegalArgumentException on a background colour it
                // cannot parse.
                tileView.setBackgroundColor(Color.parseColor(tile.backgroundColor))
                // A width of 0 with weight 1 gives each tile an equal share of the row.
                container.addView(tileView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }

        /**
         * Both the action button and the secondary text check clicksEnabled at tap time.
         */
        fun bindSocialAd(ad: MyDataSocialAd) {
            itemView.findViewById<TextView>(R.id.tvSocialAdTitle).text =
                itemView.context.getString(R.string.label_my_data_social_ad, ad.type)
            itemView.findViewById<Button>(R.id.btnSocialAdAction).setOnClickListener { if (clicksEnabled) itemListener.onSocialAdTapped(ad) }
            itemView.findViewById<TextView>(R.id.tvSocialAdSecondary).setOnClickListener { if (clicksEnabled) itemListener.onSocialAdSecondaryTapped(ad) }
        }
    }

    /**
     * Row types stored in MyDataItem.type and returned by getItemViewType; they must stay
     * distinct.
     */
    companion object {
        const val TYPE_STATIC_TILES = 0
        const val TYPE_PROFILE_ATTRIBUTES = 1
        const val TYPE_SOCIAL_AD = 2
        const val TYPE_CATEGORY = 3
        const val TYPE_CONNECTED_APP_GROUP = 4
        const val TYPE_CONNECTED_APP = 5
    }
}
