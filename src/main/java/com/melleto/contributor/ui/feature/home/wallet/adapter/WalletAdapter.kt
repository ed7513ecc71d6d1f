/*
 * Binds the wallet list's rows on top of CommunityRowsAdapter, which inflates layoutOf each view
 * type and passes the parsed primary colour to bind. An item's class picks its view type and
 * layout, and bind fills the row by the same class check. Taps go to the listeners that
 * WalletListener hands out.
 */
package com.melleto.contributor.ui.feature.home.wallet.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.UserDisplayBalance
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.WalletListener

/**
 * The wallet's rows: the balance, one row per redeemable balance with its redeem button, and the
 * transactions, each opening its details.
 */
class WalletAdapter(
    items: MutableList<Comparable<*>>,
    community: Community,
    private val walletListener: WalletListener
) : CommunityRowsAdapter(items, community) {

    /**
     * Anything that is neither a UserDisplayBalance nor a Balance gets the transaction row.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is UserDisplayBalance -> BALANCE
        is Balance -> REDEEM_OPTION
        else -> TRANSACTION
    }

    override fun layoutOf(viewType: Int): Int = when (viewType) {
        BALANCE -> R.layout.item_wallet_balance
        REDEEM_OPTION -> R.layout.item_wallet_redeem_option
        else -> R.layout.item_wallet_transaction
    }

    override fun bind(view: View, item: Comparable<*>, primary: Int) {
        when (item) {
            is UserDisplayBalance -> {
                view.findViewById<TextView>(R.id.tvWalletBalance).apply {
                    text = view.context.getString(R.string.formatter_balance_msr, item.balanceMsr)
                    setTextColor(primary)
                }
                view.findViewById<TextView>(R.id.tvWalletBalanceLcy).text =
                    view.context.getString(R.string.formatter_wallet_balance_lcy, item.currency.symbol, item.balanceLcy)
            }
            is Balance -> {
                view.findViewById<TextView>(R.id.tvWalletTitle).text = item.walletTitle
                view.findViewById<TextView>(R.id.tvWalletDescription).text = item.walletDescription
                view.findViewById<Button>(R.id.btnRedeem).apply {
                    setBackgroundColor(primary)
                    // The button is enabled only for a positive balance, so a zero or negative
                    // balanceMsr can't be redeemed from here.
                    isEnabled = item.balanceMsr > 0
                    // The listener is fetched from walletListener on each click, not at bind time.
                    setOnClickListener { walletListener.redeemOptionListener().onRedeemOption(item) }
                }
            }
            is WalletTransaction -> {
                view.findViewById<TextView>(R.id.tvTransactionTitle).text = item.title
                view.findViewById<TextView>(R.id.tvTransactionDate).text = item.transactionDate
                // Only a null description falls back to the amount, so an empty description shows
                // as blank.
                view.findViewById<TextView>(R.id.tvTransactionAmount).text = item.description ?: item.amountMsr.toString()
                // The row's click listener is replaced on each bind, so a recycled row opens the
                // transaction it now shows.
                view.setOnClickListener { walletListener.transactionDetailsListener().onTransactionClick(item) }
            }
        }
    }

    private companion object {
        const val BALANCE = 0
        const val REDEEM_OPTION = 1
        const val TRANSACTION = 2
    }
}
