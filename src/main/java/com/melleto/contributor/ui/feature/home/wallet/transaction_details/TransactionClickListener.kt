package com.melleto.contributor.ui.feature.home.wallet.transaction_details

import com.melleto.contributor.data.entity.WalletTransaction

/** Told when a wallet transaction row is tapped. */
interface TransactionClickListener {
    fun onTransactionClick(walletTransaction: WalletTransaction) {}

    fun onTransactionSelected(walletTransaction: WalletTransaction) = onTransactionClick(walletTransaction)
}
