package com.melleto.contributor.ui.feature.home.my_data.usage.details

import android.view.View

/** The running usage collection: its earnings and jobs, as the presenter drives it. */
interface UsageCollectionDetailsView {
    var presenter: UsageCollectionDetailsPresenter
    fun setupToolbar()
    fun setupNavigationListeners()
    fun findView(id: Int): View?
    fun showUsageCollectionItems(usageCollectionItems: List<@JvmSuppressWildcards Any>)
    fun onStatusUpdated(updatedStatus: Boolean)
    fun showLoader()
    fun hideLoader()
    fun showSnackbar(content: String)
}
