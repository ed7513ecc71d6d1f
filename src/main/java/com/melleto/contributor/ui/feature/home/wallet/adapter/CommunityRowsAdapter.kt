package com.melleto.contributor.ui.feature.home.wallet.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.Community

/**
 * Rows of [items] in the community's primary colour, shared by the wallet and transaction details
 * lists: a row of a view type is inflated from [layoutOf] it, and [bind] fills it with its item.
 */
abstract class CommunityRowsAdapter(
    val items: MutableList<Comparable<*>>,
    private val community: Community
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun layoutOf(viewType: Int): Int

    abstract fun bind(view: View, item: Comparable<*>, primary: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutOf(viewType), parent, false)) {}

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bind(holder.itemView, items[position], Color.parseColor(community.colorProperties.primary))
}
