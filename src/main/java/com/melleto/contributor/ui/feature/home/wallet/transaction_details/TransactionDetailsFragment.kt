/*
 * Shows the rows of one wallet transaction in a vertical list. The host passes a
 * TransactionDetailRequest in the arguments under "EXTRA_ARGUMENTS_DATA". onActivityCreated builds
 * the presenter and asks it to fetch that transaction, and the presenter hands the rows back
 * through showDetailItems, which appends them to the adapter and hides the loader. The screen name
 * is also derived from the request's transaction type.
 */
package com.melleto.contributor.ui.feature.home.wallet.transaction_details

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.ext.formatForScreenName
import com.melleto.contributor.helper.view.decorator.SpacingItemDecoration
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.adapter.TransactionDetailsAdapter
import logging.Logger

class TransactionDetailsFragment : BaseFragment(), TransactionDetailsView {

    override lateinit var presenter: TransactionDetailsPresenter
    private var request: TransactionDetailRequest? = null

    private var adapter: TransactionDetailsAdapter? = null

    override fun getScreenName(): String? {
        val extra: TransactionDetailRequest? = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")
        // Example: type "transaction" gives "TRANSACTION_DETAILS_WALLET", "connected-app" appends
        // the formatted app type (a null app type prints as "null"), and any other or missing type
        // yields null.
        return when(extra?.transactionType) {
            "transaction" -> String.format("TRANSACTION_DETAILS_%1\$s", "WALLET")
            "connected-app" -> String.format("TRANSACTION_DETAILS_%1\$s", extra?.transactionAppType?.formatForScreenName())
            else -> null
        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_transaction_details

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter is created only here, so touching the lateinit property before this point
        // throws.
        presenter = TransactionDetailsPresenterImpl(this, context = scopeContext,
            profileRepository = AppComponent.provideProfileRepository(activity as BaseActivity))

        this.request = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")
        // Without a request in the arguments nothing is fetched and the list stays empty.
        request?.let { presenter.fetchTransactionDetails(it) }
    }

    override fun setupViews() {
        setToolbarTitle(R.string.label_transaction_details_title)
        setupRecyclerView()
    }

    override fun setupListeners() {
        // The up arrow goes through the activity's onBackPressed, so inside
        // TransactionDetailsActivity it follows the same task-root logic as the system back
        // button.
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener { handleNavigateUp(it) }
    }

    private fun handleNavigateUp(view: View) {
        (activity as BaseActivity).onBackPressed()
    }

    override fun showDetailItems(transactionDetailItems: List<Comparable<*>>) {
        // If setupRecyclerView has not created the adapter, the rows are dropped and the loader
        // stays visible. Rows are added after whatever the list already holds.
        adapter?.apply {
            items.addAll(transactionDetailItems)
            notifyDataSetChanged()
            hideLoader()

            Logger.d("Wallet Transaction Details ${transactionDetailItems.joinToString()}")
        }
    }

    private fun setupRecyclerView() {
        val items = arrayListOf<Comparable<*>>()
        val community = (activity as BaseActivity).getOnboardingCommunity()
        adapter = TransactionDetailsAdapter(items, community)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // If the view does not exist yet, the RecyclerView is silently left unconfigured.
        view?.findViewById<RecyclerView>(ViewIds.rvTransactionDetails)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            addItemDecoration(SpacingItemDecoration((activity as BaseActivity), R.dimen.view_spacing_medium))
        }

        view?.findViewById<RecyclerView>(ViewIds.rvTransactionDetails)?.apply {
            // The qualified reference is needed because inside apply, a plain adapter would mean
            // the RecyclerView's own property.
            adapter = this@TransactionDetailsFragment.adapter
        }
    }

    private fun setToolbarTitle(@StringRes titleResId: Int) {
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).apply {
            visibility = View.VISIBLE
            setText(titleResId)
        }
    }
}
