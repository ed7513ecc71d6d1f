package com.melleto.contributor.ui.feature.home.wallet

import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener

/**
 * Hands the wallet adapter the listeners of its rows.
 */
interface WalletListener {
    fun transactionDetailsListener(): TransactionClickListener
    fun redeemOptionListener(): RedeemOptionListener
}
