package com.melleto.contributor.ui.feature.home.my_data.survey_partners.details

import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener

/**
 * What the details rows can ask of their screen: open a job, open a link, confirm a disconnect.
 */
interface SurveyPartnerDetailsActions {
    val transactionCallback: TransactionClickListener
    val linkCallback: LinkCallback
    val dialogCallback: DisconnectCallback
}

/** Told the string resource of the link tapped (privacy policy, terms and conditions). */
fun interface LinkCallback {
    fun onLinkClicked(linkResId: Int)
}

interface DisconnectCallback {
    fun showDisconnectDialog()
}
