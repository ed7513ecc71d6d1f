package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import com.melleto.contributor.data.entity.RedeemCard

/**
 * A tap on one of the redeemable amounts.
 */
interface RedeemCardListener {
    fun showAmountConfirmation(redeemableAmount: RedeemCard)
    fun removeAmount(redeemableAmount: RedeemCard?)
}
