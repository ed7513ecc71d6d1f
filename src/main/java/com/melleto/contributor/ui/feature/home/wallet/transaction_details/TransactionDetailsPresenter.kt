/*
 * Declares the single call that loads one transaction's details for the screen.
 */
package com.melleto.contributor.ui.feature.home.wallet.transaction_details

import com.melleto.contributor.data.api.request.TransactionDetailRequest

/**
 * The transaction details screen's call.
 */
interface TransactionDetailsPresenter {
    fun fetchTransactionDetails(transactionDetailRequest: TransactionDetailRequest)
}
