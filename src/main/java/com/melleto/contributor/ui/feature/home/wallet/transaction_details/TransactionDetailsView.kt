/*
 * Declares the screen side of transaction details: setup, the loader, error text and the flattened
 * detail rows.
 */
package com.melleto.contributor.ui.feature.home.wallet.transaction_details

/**
 * What the transaction details presenter shows.
 */
interface TransactionDetailsView {
    var presenter: TransactionDetailsPresenter
    fun setupViews()
    fun setupListeners()
    fun showLoader()
    fun hideLoader()
    fun showSnackbar(content: String)
    fun showDetailItems(transactionDetailItems: List<Comparable<*>>)
}
