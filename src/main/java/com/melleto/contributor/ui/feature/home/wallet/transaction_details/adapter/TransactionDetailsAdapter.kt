/*
 * Draws a transaction's flattened rows on top of CommunityRowsAdapter, supplying the view type,
 * layout and binding for each item class. The bind hook receives the community's primary colour as
 * an int. It is used for highlighted values and for the support link.
 */
package com.melleto.contributor.ui.feature.home.wallet.transaction_details.adapter

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.melleto.contributor.data.api.response.WalletTransactionSection
import com.melleto.contributor.data.api.response.WalletTransactionSectionData
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.TransactionHeader
import com.melleto.contributor.domain.contract.DescriptionStyle
import com.melleto.contributor.domain.contract.TransactionDetailsSupportAction
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.adapter.CommunityRowsAdapter

/**
 * The details of one transaction: its header, section headings, label/value rows and the support
 * action, which opens contact support about this transaction.
 */
class TransactionDetailsAdapter(
    items: MutableList<Comparable<*>>,
    community: Community
) : CommunityRowsAdapter(items, community) {

    /**
     * Anything that is not a header, section or support action, WalletTransactionSectionData
     * included, takes the row type.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is TransactionHeader -> HEADER
        is WalletTransactionSection -> SECTION
        is TransactionDetailsSupportAction -> SUPPORT
        else -> ROW
    }

    /**
     * Sections and the support action share the text layout but keep separate view types, so a
     * holder bolded for a section is never reused for the support row.
     */
    override fun layoutOf(viewType: Int): Int = when (viewType) {
        HEADER -> R.layout.item_transaction_header
        ROW -> R.layout.item_transaction_row
        else -> R.layout.item_transaction_text
    }

    override fun bind(view: View, item: Comparable<*>, primary: Int) {
        when (item) {
            is TransactionHeader -> {
                view.findViewById<TextView>(R.id.tvTransactionTitle).text = item.title
                view.findViewById<TextView>(R.id.tvTransactionDate).text = item.subTitle
            }
            is WalletTransactionSection -> view.findViewById<TextView>(R.id.tvTransactionText).apply {
                text = item.heading
                setTypeface(null, Typeface.BOLD)
            }
            is WalletTransactionSectionData -> {
                view.findViewById<TextView>(R.id.tvTransactionLabel).text = item.label
                view.findViewById<TextView>(R.id.tvTransactionValue).apply {
                    text = item.value
                    // The value view's original colours and typeface are saved in its tag on first
                    // bind and restored on each bind, so a recycled row does not keep a previous
                    // row's highlight or bold.
                    val defaults = (tag as? Pair<*, *>) ?: (textColors to typeface).also { tag = it }
                    setTextColor(defaults.first as ColorStateList)
                    typeface = defaults.second as Typeface?
                    if (item.style == DescriptionStyle.HIGHLIGHTED) setTextColor(primary)
                    if (item.style == DescriptionStyle.BOLD) setTypeface(null, Typeface.BOLD)
                }
            }
            is TransactionDetailsSupportAction -> view.findViewById<TextView>(R.id.tvTransactionText).apply {
                setText(R.string.label_transaction_support)
                setTextColor(primary)
                setOnClickListener {
                    // The support screen is found by class name at run time, so renaming or moving
                    // it fails only when this row is tapped; the action itself travels as the data
                    // extra, carrying the title and transaction id.
                    context.startActivity(Intent().setClassName(context, CONTACT_SUPPORT)
                        .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", 6)
                        .putExtra("EXTRA_ARGUMENTS_DATA", item))
                }
            }
        }
    }

    private companion object {
        const val HEADER = 0
        const val SECTION = 1
        const val ROW = 2
        const val SUPPORT = 3

        // The support screen belongs to the settings area: named here, not linked.
        const val CONTACT_SUPPORT = "com.melleto.contributor.ui.feature.settings.contact_support.ContactSupportActivity"
    }
}
