/*
 * Shows the user's wallet as a list and routes redeem and transaction-detail actions to other
 * screens. onActivityCreated builds a WalletPresenterImpl with this fragment as its view and asks
 * it to load; the presenter then calls back into methods such as showWallet, confirmRedeem,
 * openRedeemPoints and showRedeemSuccess. setupView fills the lateinit onboardingCommunity and
 * walletAdapter, which those callbacks read. Every refresh path first empties walletAdapter.items
 * and then calls presenter.retry() or presenter.loadWallet().
 */
package com.melleto.contributor.ui.feature.home.wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.RedeemACPointsRequest
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.data.api.response.RedeemACPointsResponse
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.UserWallet
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.showConfirmDialog
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.decorator.SpacingItemDecoration
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.helper.view.listener.ResultListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.MaintenanceListener
import com.melleto.contributor.ui.feature.home.wallet.adapter.WalletAdapter
import com.melleto.contributor.ui.feature.home.wallet.redeem.RedeemPointsActivity
import com.melleto.contributor.ui.feature.home.wallet.redeem.ac_points.RedeemPointsSuccessFragment
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity
import com.melleto.contributor.utils.AppUtils
import logging.Logger

class WalletFragment : BaseFragment(), WalletView {

    /**
     * Source of the primary color for snackbars and dialogs; set in setupView, so color-using
     * callbacks must not run before it.
     */
    private lateinit var onboardingCommunity: Community
    private lateinit var walletAdapter: WalletAdapter

    /**
     * Assigned only by showWallet for a wallet that is not a fraud suspect; the redeem button
     * handler reads its first redemption option, so showWallet must have run first.
     */
    private lateinit var userWallet: UserWallet
    private lateinit var redeemPointsSuccessSuccessFragment: RedeemPointsSuccessFragment

    /**
     * Created in onActivityCreated; the lazy listeners below reach it only when they fire.
     */
    lateinit var presenter: WalletPresenter

    /**
     * Registered as the host's swipe-to-refresh callback in setupView; it empties the list before
     * retrying so stale rows are not shown during reload.
     */
    private val maintenanceListener: MaintenanceListener by lazy{
        object : MaintenanceListener {
            override fun onMaintenanceDone() {
                clearWalletList()
                presenter.retry()
            }
        }
    }

    /**
     * loadWallet must follow the presenter assignment, since it calls straight through to
     * presenter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val coroutineContext = scopeContext
        val profileRepository = AppComponent.provideProfileRepository(activity as BaseActivity)
        val communityRepository = AppComponent.provideCommunityRepository(activity as BaseActivity)
        presenter = WalletPresenterImpl(this, coroutineContext, profileRepository, communityRepository)
        Logger.d("Showing Maintenance Screen Start Page Flow Called " + WalletFragment::class.java.simpleName)
        loadWallet()
    }

    /**
     * Debounced so quick repeated taps trigger one redeem; any view id other than btnRedeem is
     * ignored.
     */
    private val redeemClickListener: DebouncedClickListener by lazy {
        object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                when (v?.id) {
                    R.id.btnRedeem -> presenter.redeem(userWallet.redemptionOptions[0])
                }
            }
        }
    }

    /**
     * Attached to the redeem success dialog; the list is cleared in every case, so when the host
     * asks to skip the next reload it stays empty until another refresh.
     */
    private val resultListener: ResultListener by lazy {
        object : ResultListener {
            override fun onResult(resultData: Any?) {
                clearWalletList()
                if (!(activity as HomeActivity).isSkipNextReload()) {
                    presenter.retry()
                }
            }
        }
    }

    private val transactionDetailsHolder: TransactionClickListener by lazy {
            object : TransactionClickListener {
                override fun onTransactionClick(walletTransaction: WalletTransaction) {
                    // A null type is treated as a plain transaction, and any unrecognized type
                    // opens nothing. The -1 request code is negative, so Android delivers no
                    // result back to onActivityResult for these screens.
                    when (walletTransaction.type ?: "txn_details") {
                        "txn_details" -> {
                            // Only this case sends a TransactionDetailRequest built from the id;
                            // the other two cases pass the whole transaction.
                            val intent = Intent(context!!, TransactionDetailsActivity::class.java)
                            intent.putExtra(
                                "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                                8
                            )
                            intent.putExtra(
                                "EXTRA_ARGUMENTS_DATA", TransactionDetailRequest(
                                    "transaction", walletTransaction.id
                                )
                            )
                            startActivityForResult(intent, -1)
                        }
                        "gift_details" -> {
                            val intent = Intent(context!!, TransactionDetailsActivity::class.java)
                            intent.putExtra(
                                "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                                9
                            )
                            intent.putExtra("EXTRA_ARGUMENTS_DATA", walletTransaction)
                            startActivityForResult(intent, -1)
                        }
                        "referral_bonus_details" -> {
                            val intent = Intent(context!!, TransactionDetailsActivity::class.java)
                            intent.putExtra(
                                "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                                10
                            )
                            intent.putExtra("EXTRA_ARGUMENTS_DATA", walletTransaction)
                            startActivityForResult(intent, -1)
                        }
                    }
                }
            }
    }

    /**
     * Row-level redeem from the adapter goes through the same presenter.redeem entry as the redeem
     * button.
     */
    private val redeemOptionHolder: RedeemOptionListener by lazy {
        object : RedeemOptionListener {
            override fun onRedeemOption(redemptionOption: Balance) {
                presenter.redeem(redemptionOption)
            }
        }
    }

    /**
     * Hands the adapter the two listeners; being lazy, it returns the same instances on every
     * call.
     */
    private val walletListenerHolder: WalletListener by lazy {
        object : WalletListener {

            override fun transactionDetailsListener(): TransactionClickListener = transactionDetailsHolder

            override fun redeemOptionListener(): RedeemOptionListener {
                return redeemOptionHolder
            }
        }
    }

    override fun getScreenName(): String =
        "WALLET"

    /**
     * Request code 104 is matched in onActivityResult, where RESULT_OK reloads the wallet.
     */
    override fun openRedeemPoints(redemptionOption: Balance) {
        val intent = Intent(context!!, RedeemPointsActivity::class.java)
        intent.putExtra("EXTRA_ARGUMENTS_WALLET", redemptionOption)
        startActivityForResult(intent, 104)
    }

    /**
     * Hides the loader, then shows a success dialog tinted with the community color and carrying
     * the server message.
     */
    override fun showRedeemSuccess(redeemACPointsResponse: RedeemACPointsResponse) {
        hideLoader()
        val primaryColor = onboardingCommunity.colorProperties.primary
        val successMessage = redeemACPointsResponse.message
        redeemPointsSuccessSuccessFragment =
                RedeemPointsSuccessFragment::class.java.newInstance().apply {
                    arguments = bundleOf(
                        "EXTRA_ARGUMENTS_PRIMARY_COLOR" to primaryColor,
                        "EXTRA_ARGUMENTS_SUCCESS_MESSAGE" to successMessage
                    )
                }
        // Not cancelable, so the dialog closes only through its action, which runs resultListener
        // and refreshes the list.
        redeemPointsSuccessSuccessFragment.isCancelable = false
        redeemPointsSuccessSuccessFragment.setDialogActionListener(resultListener)
        redeemPointsSuccessSuccessFragment.show((activity as BaseActivity).supportFragmentManager, redeemPointsSuccessSuccessFragment.javaClass.simpleName)
    }

    /**
     * Uses a nullable cast, so it does nothing when the host is not HomeActivity.
     */
    override fun showLoader() {
        (activity as? HomeActivity)?.setLoadingVisible(true)
    }

    override fun hideLoader() {
        (activity as? HomeActivity)?.setLoadingVisible(false)
    }

    /**
     * For walletTitle "Gift Card" and balanceMsr 500 the message reads "...redeem Gift Card using
     * 500" followed by the credits text from AppUtils. Confirming sends a RedeemACPointsRequest
     * with the option's type; cancel does nothing.
     */
    override fun confirmRedeem(redemptionOption: Balance) {
        val title = R.string.label_redeem_msr_title
        val message = "Are you sure you want to redeem ${redemptionOption.walletTitle} using ${redemptionOption.balanceMsr}${AppUtils.getMSRCreditsText()}?"
        (activity as BaseActivity).showConfirmDialog(title, message,
            android.R.string.yes,
            android.R.string.cancel,
            Color.parseColor(onboardingCommunity.colorProperties.primary),
            {
                presenter.redeemPoints(RedeemACPointsRequest(redemptionOption.type))
            },
            {

            })
    }

    /**
     * view is null once the view is destroyed, and then no snackbar is shown.
     */
    override fun showResultMessage(message: Int) {
        view?.showSnackbar(getString(message),
            color = onboardingCommunity.colorProperties.primary)
    }

    override fun showMessage(message: String) {
        view?.showSnackbar(message,
            color = onboardingCommunity.colorProperties.primary)
    }

    /**
     * For a fraud suspect nothing changes: the list, userWallet and loader stay as they were, and
     * the host's onDataLoaded is not called.
     */
    override fun showWallet(userWallet: UserWallet, walletItems: List<Comparable<*>>) {
        if (!userWallet.isFraudSuspect) {
            this.userWallet = userWallet
            // Replaces the adapter's items in place, so the adapter keeps the same list object.
            walletAdapter.items.clear()
            walletAdapter.items.addAll(walletItems)
            walletAdapter.notifyDataSetChanged()
            hideLoader()
            (activity as HomeActivity).onDataLoaded()
        }
    }

    override fun clearMessage() {
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled redeem screen, leaves the current list
     * untouched.
     */
    private fun onRedeemResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            clearWalletList()
            loadWallet()
        }
    }

    /**
     * The adapter owns this list, and showWallet and clearWalletList later change it in place.
     */
    private fun setupList() {
        val items = ArrayList<Comparable<*>>()
        walletAdapter =
                WalletAdapter(items, (activity as BaseActivity).getOnboardingCommunity(), walletListenerHolder)
        val rvLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(ViewIds.rvWalletDetails)?.apply {
            setHasFixedSize(true)
            layoutManager = rvLayoutManager
            addItemDecoration(SpacingItemDecoration(activity as BaseActivity, R.dimen.view_spacing_medium))
        }
        // requireView is used here, so unlike the view? block above it fails if no view exists
        // yet.
        requireView().findViewById<RecyclerView>(ViewIds.rvWalletDetails).adapter = walletAdapter
    }

    /**
     * Full notifyDataSetChanged because the whole list is dropped at once.
     */
    private fun clearWalletList() {
        walletAdapter.items.clear()
        walletAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            104 -> onRedeemResult(resultCode)
            // Reloads only when the extra is present and false; a missing extra, missing data or a
            // true flag does nothing.
            116 -> {
                if (data != null && data.containsExtra("EXTRA_ARGUMENTS_WAS_MAINTENANCE_SCREEN_MINIMIZED") && !data.getBooleanExtra(
                        "EXTRA_ARGUMENTS_WAS_MAINTENANCE_SCREEN_MINIMIZED", true)) {
                    onForegrounded()
                }
            }
        }
    }

    private fun loadWallet() = presenter.loadWallet()

    /**
     * Same clear-then-load order as the other refresh paths.
     */
    override fun onForegrounded() {
        clearWalletList()
        loadWallet()
    }

    /**
     * Unlike the loader methods, this cast fails if the host is not HomeActivity.
     */
    override fun onNetworkError() {
        (activity as HomeActivity).showErrorState(1)
    }

    override fun onMaintenance() {
        showMaintenanceScreen()
    }

    override fun clearViews() {}

    override fun getLayoutId(): Int = R.layout.fragment_wallet

    /**
     * Order matters: onboardingCommunity must be set before setupList, which builds the adapter
     * with the host's onboarding community.
     */
    override fun setupView() {
        if (activity is HomeActivity) (activity as HomeActivity).setSwipeToRefreshCall(maintenanceListener)
        onboardingCommunity = (activity as BaseActivity).getOnboardingCommunity()
        setupList()
    }

    /**
     * Calls clearViews, which is empty here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
