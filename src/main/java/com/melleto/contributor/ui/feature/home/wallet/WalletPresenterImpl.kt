/*
 * Builds the wallet tab's data and handles redemption. loadWallet reads user details, balances and
 * transactions one after another and stops at the first failure. Otherwise it merges them with the
 * stored community into a UserWallet plus the row list. Redemption goes through redeem and
 * redeemPoints, and every failure goes through showError.
 */
package com.melleto.contributor.ui.feature.home.wallet

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.RedeemACPointsRequest
import com.melleto.contributor.data.api.response.RedeemACPointsResponse
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.Currency
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.UserDisplayBalance
import com.melleto.contributor.data.entity.UserWallet
import com.melleto.contributor.data.entity.WalletBalance
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Loads the wallet (settings for the user's balance and fraud flag, balances, v2/transactions)
 * and redeems: a full-balance type (AC points) after the view's confirmation, any other type on
 * the redeem screen.
 */
class WalletPresenterImpl(
    private val view: WalletView,
    private val context: CoroutineContext,
    private val profileRepository: ProfileRepository,
    private val communityRepository: CommunityRepository
) : WalletPresenter {

    private val scope = CoroutineScope(context)

    /**
     * The view is set up as soon as the presenter is built, so the view must be ready for
     * setupView at construction.
     */
    init {
        view.setupView()
    }

    override fun loadWallet() {
        view.clearMessage()
        view.showLoader()
        scope.launch {
            val user = profileRepository.getWalletDetails(100)
            val balances = profileRepository.performGetWalletRequest(101)
            val transactions = profileRepository.getWalletTransactions(102)
            // Failures are checked in the order user, balances, transactions. If balances and
            // transactions both fail, only the balances error is shown.
            val failed = listOf(user, balances, transactions).firstOrNull { it is Result.Error } as Result.Error?
            if (failed != null) {
                view.hideLoader()
                showError(failed.exception)
                return@launch
            }
            val userData = (user as Result.Success).data.responseData as User
            val walletBalance = (balances as Result.Success).data.responseData as WalletBalance
            @Suppress("UNCHECKED_CAST")
            val walletTransactions = (transactions as Result.Success).data.responseData as List<WalletTransaction>
            val currency = userData.currency ?: Currency.USD
            // Read from the local database on Dispatchers.IO, off the scope's own context.
            val community = withContext(Dispatchers.IO) { communityRepository.database.getCommunityDAO().getMyCommunity() }
            // pointsType comes from the user's balance of the same type, or "msr" when none
            // matches. The last flag is true when the type equals the community's redemptionType,
            // which is null when no community is stored.
            val redemptionOptions = walletBalance.redemptionTypes.map {
                Balance(it.balanceMSR, it.redeemDenominations, !it.redeemDenominations, it.redemptionCurrency,
                    it.redemptionCurrencyAmount.toFloat(), it.showRedemptionCatalog, it.type, it.walleDescription,
                    it.walletTitle, userData.balances?.firstOrNull { b -> b?.type == it.type }?.pointsType ?: "msr",
                    it.type == community?.redemptionType)
            }
            // A null balanceLCY becomes 0f and a null isFraudSuspect counts as false; a missing
            // currency has already fallen back to USD.
            val userWallet = UserWallet(walletBalance.totalBalanceMSR, userData.balanceLCY ?: 0f, currency,
                redemptionOptions, walletTransactions, userData.isFraudSuspect == true)
            // Rows go balance first, then redemption options, then transactions.
            val items = ArrayList<Comparable<*>>()
            items.add(UserDisplayBalance(userWallet.balanceMsr, userWallet.balanceLcy, currency))
            items.addAll(redemptionOptions)
            items.addAll(walletTransactions)
            view.showWallet(userWallet, items)
        }
    }

    /**
     * A retry is a full reload, which clears any shown message first.
     */
    override fun retry() = loadWallet()

    override fun redeem(redemptionOption: Balance) {
        // A full-balance option asks the view to confirm; any other option opens the redeem
        // screen.
        if (redemptionOption.redeemFullBalance) view.confirmRedeem(redemptionOption)
        else view.openRedeemPoints(redemptionOption)
    }

    override fun redeemPoints(redeemACPointsRequest: RedeemACPointsRequest) {
        view.showLoader()
        scope.launch {
            when (val result = profileRepository.performRedeemACPoints(103, redeemACPointsRequest)) {
                is Result.Success -> view.showRedeemSuccess(result.data.responseData as RedeemACPointsResponse)
                is Result.Error -> {
                    // An Error hides the loader and goes through showError; Result kinds other
                    // than Success and Error do nothing.
                    view.hideLoader()
                    showError(result.exception)
                }
                else -> {}
            }
        }
    }

    private fun showError(exception: Exception) {
        when (exception) {
            is RemoteDataSourceException -> when (exception.code) {
                // A 503 from the remote source means maintenance. Any other remote code must carry
                // an APIErrorBase: its non-empty detail is shown, else its error message, else
                // empty text.
                503 -> view.onMaintenance()
                else -> {
                    val error = exception.error as APIErrorBase
                    view.showMessage(error.detail?.takeIf { it.isNotEmpty() } ?: error.error.message.orEmpty())
                }
            }
            is IOException -> view.onNetworkError()
            else -> view.showResultMessage(R.string.error_generic_message)
        }
    }
}
