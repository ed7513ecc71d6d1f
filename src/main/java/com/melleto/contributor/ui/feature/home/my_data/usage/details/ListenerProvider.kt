/*
 * Bundles the two callbacks the usage details rows invoke: a job row tap, and the summary's terms
 * link and disable button.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.details

import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener

/** The listeners the details rows call. */
interface ListenerProvider {
    val transactionListener: TransactionClickListener
    val dataCollectionListener: DataCollectionDialogCallback
}

interface DataCollectionDialogCallback {
    fun openTermsScreen()
    fun showDisableDialog()
}
