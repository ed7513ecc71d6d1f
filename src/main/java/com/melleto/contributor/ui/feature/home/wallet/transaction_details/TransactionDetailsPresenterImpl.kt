/*
 * Loads one transaction's details and flattens them into the row list the details adapter draws.
 * The loader is shown before the request starts. The error path hides it and shows the error text,
 * while the success path hands over the list.
 */
package com.melleto.contributor.ui.feature.home.wallet.transaction_details

import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.data.api.response.WalletTransactionDetails
import com.melleto.contributor.data.entity.TransactionHeader
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.contract.TransactionDetailsSupportAction
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Fetches v2/{transactionPath} and lists its header, each section with its rows, and the support
 * action for this transaction.
 */
class TransactionDetailsPresenterImpl(
    private val view: TransactionDetailsView,
    private val context: CoroutineContext,
    private val profileRepository: ProfileRepository
) : TransactionDetailsPresenter {

    private val scope = CoroutineScope(context)

    /**
     * Runs on construction, so the view must be able to set up its views and listeners before the
     * presenter exists.
     */
    init {
        view.setupViews()
        view.setupListeners()
    }

    override fun fetchTransactionDetails(transactionDetailRequest: TransactionDetailRequest) {
        view.showLoader()
        scope.launch {
            when (val result = profileRepository.getTransactionDetails(108, transactionDetailRequest)) {
                is Result.Success -> {
                    val details = result.data.responseData as WalletTransactionDetails
                    // Flattened in display order: header, each section followed by its rows, then
                    // the support action; two sections of 2 and 3 rows give 1+1+2+1+3+1 = 9 items.
                    val items = ArrayList<Comparable<*>>()
                    items.add(TransactionHeader(details.titleIconType, details.title, details.subTitle))
                    details.sections.forEach { section ->
                        items.add(section)
                        items.addAll(section.data)
                    }
                    // The id is passed as text along with the title; the adapter hands both to the
                    // support screen.
                    items.add(TransactionDetailsSupportAction(details.title, details.transactionId.toString()))
                    view.showDetailItems(items)
                }
                is Result.Error -> {
                    view.hideLoader()
                    view.showSnackbar(result.exception.errorText())
                }
                else -> {}
            }
        }
    }
}
