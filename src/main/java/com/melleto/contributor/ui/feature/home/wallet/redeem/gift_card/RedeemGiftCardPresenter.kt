/*
 * Declares the calls the gift card screen makes on its presenter: load the list for a currency and
 * balance, send a chosen redeem, and check a tapped amount.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.Currency
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerRequest

/**
 * The gift card screen's calls.
 */
interface RedeemGiftCardPresenter {
    fun loadGiftCards(currency: Currency, walletBalance: Balance)
    fun requestRedemption(redeemGiftCardRequest: RedeemGiftCardRequest)
    fun validateRedeemBalancePartner(validateRedeemBalancePartnerRequest: ValidateRedeemBalancePartnerRequest)
}
