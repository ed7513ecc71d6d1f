/*
 * Builds the gift card screen's list and sends redeems, running every request in a coroutine on a
 * scope made from the injected context. loadGiftCards assembles one mixed list in a fixed order
 * and hands it to the view only if no request fails. requestRedemption passes an accepted redeem
 * back with the request that was sent. Every failure goes through showError, which turns the
 * exception into snackbar text or a string resource message.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import com.melleto.contributor.data.api.request.RedeemAmountsRequest
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.CGiftCard
import com.melleto.contributor.data.entity.Currency
import com.melleto.contributor.data.entity.GiftCard
import com.melleto.contributor.data.entity.RedeemCard
import com.melleto.contributor.data.entity.RedeemableAmount
import com.melleto.contributor.data.entity.RedeemableGiftPartnerAction
import com.melleto.contributor.data.entity.RedeemableGiftPartnerInput
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerRequest
import com.melleto.contributor.data.entity.WalletType
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Lists the gift catalogue (when the balance shows one), the PayPal e-mail and terms (for a PayPal
 * balance) and the amounts the balance redeems, and sends the chosen redeem; the backend accepts it
 * only within the balance.
 */
class RedeemGiftCardPresenterImpl(
    private val view: RedeemGiftCardView,
    private val context: CoroutineContext,
    private val profileRepository: ProfileRepository
) : RedeemGiftCardPresenter {

    /**
     * The scope is built from the injected context, so the caller chooses the dispatcher; no
     * method of this class cancels it.
     */
    private val scope = CoroutineScope(context)

    /**
     * Runs on construction, so the view must be ready to set itself up before this presenter is
     * built.
     */
    init {
        view.initViews()
        view.setupObservers()
    }

    override fun loadGiftCards(currency: Currency, walletBalance: Balance) {
        scope.launch {
            // The order decides the screen: catalogue cards first, then the PayPal input and
            // action rows, then the amounts.
            val content = ArrayList<Comparable<*>>()
            if (walletBalance.showRedemptionCatalog) {
                // A failed catalogue request abandons the whole load, so the view never gets a
                // partial list; any other non-success result leaves the catalogue out and the load
                // carries on.
                when (val catalog = profileRepository.getGiftCards(105)) {
                    is Result.Success -> @Suppress("UNCHECKED_CAST")
                    (catalog.data.responseData as List<GiftCard>).forEach { content.add(CGiftCard(it, currency)) }
                    is Result.Error -> return@launch showError(catalog.exception)
                    else -> {}
                }
            }
            if (walletBalance.type == WalletType.PAYPAL) {
                content.add(RedeemableGiftPartnerInput(WalletType.PAYPAL, R.string.label_paypal_terms, PAYPAL_TERMS_URL, R.string.terms_and_conditions))
                content.add(RedeemableGiftPartnerAction(WalletType.PAYPAL, R.string.label_paypal_choose_amount))
            }
            // Amounts are requested by the balance's wallet type and added in RedeemableAmount's
            // natural order, each as a RedeemCard that keeps its enabled flag.
            when (val amounts = profileRepository.getWalletRedeemableAmounts(106, RedeemAmountsRequest(walletBalance.type))) {
                is Result.Success -> @Suppress("UNCHECKED_CAST")
                (amounts.data.responseData as List<RedeemableAmount>).sorted().forEach {
                    content.add(RedeemCard(currency, it.lcyAmount, it.msrAmount, it.enabled))
                }
                is Result.Error -> return@launch showError(amounts.exception)
                else -> {}
            }
            // Reached only when neither request failed; with no catalogue, a non-PayPal balance
            // and no amounts, the list is empty.
            view.showPartnerContent(content)
        }
    }

    override fun requestRedemption(redeemGiftCardRequest: RedeemGiftCardRequest) {
        scope.launch {
            // Only a success is passed on, together with the original request, so the view learns
            // which redeem was accepted.
            when (val result = profileRepository.performRedeemGiftCard(107, redeemGiftCardRequest)) {
                is Result.Success -> view.redeemGiftCard(redeemGiftCardRequest)
                is Result.Error -> showError(result.exception)
                else -> {}
            }
        }
    }

    /**
     * Only an enabled amount can be chosen; a disabled one is above the balance.
     */
    override fun validateRedeemBalancePartner(validateRedeemBalancePartnerRequest: ValidateRedeemBalancePartnerRequest) {
        // From the adapter only disabled amounts arrive here; an enabled one passes with no
        // message.
        if (!validateRedeemBalancePartnerRequest.redeemableCard.isEnabled) view.showMessage(R.string.message_amount_above_balance)
    }

    /**
     * A backend error shows its detail text, or, when that is null or empty, the message of its
     * nested error, or an empty string; network failures and anything else get fixed string
     * resources.
     */
    private fun showError(exception: Exception) {
        when (exception) {
            is RemoteDataSourceException -> {
                val error = exception.error as APIErrorBase
                view.showSnackbar(error.detail?.takeIf { it.isNotEmpty() } ?: error.error.message.orEmpty())
            }
            is IOException -> view.showMessage(R.string.message_network_exception)
            else -> view.showMessage(R.string.error_generic_message)
        }
    }

    private companion object {
        const val PAYPAL_TERMS_URL = "https://www.paypal.com/legalhub/useragreement-full"
    }
}
