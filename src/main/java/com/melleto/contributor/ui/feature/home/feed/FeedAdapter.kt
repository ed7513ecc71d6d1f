/*
 * Maps each item of a shared list to a row by its runtime type. Stories get a horizontal nested
 * RecyclerView with its own FeedItemsAdapter, and every other type gets a plain padded TextView.
 * Taps on offers and on the data-collection row go back to the UserFeedsItemListener. setOffers
 * rewrites the offer part of the list in place, and setOfferIndex changes which offer is
 * highlighted; both rebind every row.
 */
package com.melleto.contributor.ui.feature.home.feed

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.FeedStats
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.AppAndBrowserDataCollectionJobs
import com.melleto.contributor.data.entity.Stories
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.user_feeds.UserFeedsItemListener
import com.melleto.contributor.ui.feature.home.feed.view_holder.FeedItemsAdapter

/**
 * The feed list: a stories row, the stats, the offers header and the offers, and the running
 * data-collection jobs. Offers are tinted with the community accent when marked.
 */
class FeedAdapter(
    val items: MutableList<Comparable<*>>,
    private val accentColor: String,
    private val listener: UserFeedsItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the sampleRequestId of the highlighted offer, compared during bind.
     */
    private var markedOffer: Int? = null

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    /**
     * Any String counts as the offers header, whatever its text. Type 5 covers items of any other
     * type.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is Stories -> 0
        is FeedStats -> 1
        is String -> 2
        is OfferResponse -> 3
        is AppAndBrowserDataCollectionJobs -> 4
        else -> 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == 0) {
            RecyclerView(parent.context).apply {
                layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            }
        } else {
            // Padding here is in raw pixels, so its size on screen varies with display density.
            TextView(parent.context).apply { setPadding(32, 24, 32, 24) }
        }
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        // Each view is cast to what onCreateViewHolder built for the matching view type. The
        // stories row gets a new FeedItemsAdapter over a copy of feedStories on every bind.
        when (val item = items[position]) {
            is Stories -> (holder.itemView as RecyclerView).adapter =
                FeedItemsAdapter(item.feedStories.toMutableList(), listener.getStoryCallbacks(), listener.getStoryActions())
            is FeedStats -> (holder.itemView as TextView).text =
                context.getString(R.string.formatter_feed_stats, item.totalCompletedJobs, item.totalEarningsMsr)
            is String -> (holder.itemView as TextView).text = context.getString(R.string.label_feed_offers_header)
            is OfferResponse -> (holder.itemView as TextView).apply {
                // A null title shows as empty text.
                text = context.getString(R.string.formatter_feed_offer, item.title ?: "", item.estimatedEarningsMsr)
                // Only the offer whose sampleRequestId equals markedOffer gets the accent
                // background. The rest are reset to transparent, which matters because rows are
                // recycled.
                setBackgroundColor(if (markedOffer == item.sampleRequestId) Color.parseColor(accentColor) else Color.TRANSPARENT)
                // A null sampleRequestType is passed on as an empty string.
                setOnClickListener { listener.onOfferClicked(item, item.sampleRequestType ?: "") }
            }
            is AppAndBrowserDataCollectionJobs -> (holder.itemView as TextView).apply {
                text = context.getString(R.string.formatter_feed_data_collection, item.runningDataOffers.size)
                setOnClickListener { listener.onDataCollectionClicked() }
            }
            else -> (holder.itemView as TextView).text = item.toString()
        }
    }

    /**
     * Replaces the offers shown with [offers], under the offers header.
     */
    fun setOffers(offers: List<OfferResponse>) {
        // Drops every offer and every String item, header included, so repeated calls never
        // duplicate the header.
        items.removeAll { it is OfferResponse || it is String }
        if (offers.isNotEmpty()) {
            // The header and offers are appended at the end. For example, [stories, stats, header,
            // O1, O2, jobs] with setOffers([O3]) becomes [stories, stats, jobs, header, O3], and
            // an empty list removes the section.
            items.add("offers")
            items.addAll(offers)
        }
        notifyDataSetChanged()
    }

    /**
     * Marks the offer of this sample request.
     */
    fun setOfferIndex(sampleRequestId: Int) {
        markedOffer = sampleRequestId
        // Rebinds all rows so both the old and the new highlight update.
        notifyDataSetChanged()
    }
}
