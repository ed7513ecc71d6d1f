/*
 * Shows a mixed list of page items, mapping each item's class to one of four view types and
 * binding it. Header, category and text rows use a plain holder and are bound here by finding
 * their views; the feedback form has its own holder, given the primary colour and the submit
 * listener. items is public and mutable, so a caller that changes it must notify the adapter, e.g.
 * through refresh.
 */
package com.melleto.contributor.ui.feature.settings.contact_support.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.ContactSupportFAQCategories
import com.melleto.contributor.data.entity.ContactSupportPageHeader
import com.melleto.contributor.data.entity.ContactSupportSubmitFeedback
import com.melleto.contributor.data.entity.ContactSupportTextSection
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.contact_support.ContactSupportListenerProvider
import com.melleto.contributor.ui.feature.settings.contact_support.view_holder.ContactSupportFeedbackViewHolder

/**
 * The contact-support page: a header, the FAQ categories, text sections and the feedback form.
 */
class ContactSupportAdapter(
    val items: MutableList<Comparable<*>>,
    private val primaryColor: String,
    private val listenerProvider: ContactSupportListenerProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * An item of any other class gets the feedback view type and holder, but onBindViewHolder
     * binds nothing for it.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is ContactSupportPageHeader -> TYPE_HEADER
        is ContactSupportFAQCategories -> TYPE_CATEGORIES
        is ContactSupportTextSection -> TYPE_TEXT
        else -> TYPE_FEEDBACK
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> PlainViewHolder(inflater.inflate(R.layout.item_contact_support_header, parent, false))
            TYPE_CATEGORIES -> PlainViewHolder(inflater.inflate(R.layout.item_contact_support_categories, parent, false))
            TYPE_TEXT -> PlainViewHolder(inflater.inflate(R.layout.item_contact_support_text_section, parent, false))
            else -> ContactSupportFeedbackViewHolder(
                inflater.inflate(R.layout.item_contact_support_feedback, parent, false),
                primaryColor,
                listenerProvider.submitFeedbackListener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is ContactSupportPageHeader -> view.findViewById<TextView>(R.id.tvSupportHeader).text = item.headerText
            is ContactSupportFAQCategories -> {
                val container = view.findViewById<LinearLayout>(R.id.llSupportCategories)
                // Rows are cleared first because a recycled holder still holds the rows of its
                // last bind; without this the categories would repeat.
                container.removeAllViews()
                item.categories.forEach { category ->
                    val row = LayoutInflater.from(view.context)
                        .inflate(R.layout.item_contact_support_category, container, false) as TextView
                    row.text = category.categoryText
                    row.setCompoundDrawablesWithIntrinsicBounds(category.categoryIcon, null, null, null)
                    // primaryColor must be a colour string that Color.parseColor accepts, e.g.
                    // "#FF0000"; otherwise parsing throws IllegalArgumentException.
                    row.setTextColor(Color.parseColor(primaryColor))
                    // Each row captures its own category, so a tap reports the category that row
                    // was bound with.
                    row.setOnClickListener { listenerProvider.faqCategoryListener.onCategorySelected(category) }
                    container.addView(row)
                }
            }
            is ContactSupportTextSection -> {
                // setText is given resource ids here, since the text section stores ids rather
                // than strings.
                view.findViewById<TextView>(R.id.tvSupportSectionHeader).setText(item.headerText)
                view.findViewById<TextView>(R.id.tvSupportSectionDescription).setText(item.descriptionText)
            }
            is ContactSupportSubmitFeedback -> (holder as ContactSupportFeedbackViewHolder).bind(item)
        }
    }

    /** Binds every item again, which empties the feedback form. */
    fun refresh() {
        notifyDataSetChanged()
    }

    private class PlainViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * The view type values only need to be distinct; getItemViewType and onCreateViewHolder
         * must agree on them.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_CATEGORIES = 1
        private const val TYPE_TEXT = 2
        private const val TYPE_FEEDBACK = 3
    }
}
