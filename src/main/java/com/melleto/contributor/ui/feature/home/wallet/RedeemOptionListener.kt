package com.melleto.contributor.ui.feature.home.wallet

import com.melleto.contributor.data.entity.Balance

/**
 * A tap on a balance's redeem button.
 */
interface RedeemOptionListener {
    fun onRedeemOption(redemptionOption: Balance)
}
