package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import androidx.annotation.StringRes
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest

/**
 * What the gift card presenter shows: the catalogue and amounts, messages, the accepted redeem.
 */
interface RedeemGiftCardView {
    fun initViews()
    fun setupObservers()
    fun showMessage(@StringRes message: Int)
    fun showSnackbar(content: String)
    fun showPartnerContent(redeemBalancePartnerContent: List<Comparable<*>>)
    fun redeemGiftCard(redeemGiftCardRequest: RedeemGiftCardRequest)
}
