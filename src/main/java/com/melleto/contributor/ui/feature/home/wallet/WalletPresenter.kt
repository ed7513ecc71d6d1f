package com.melleto.contributor.ui.feature.home.wallet

import com.melleto.contributor.data.api.request.RedeemACPointsRequest
import com.melleto.contributor.data.entity.Balance

/**
 * The wallet tab's calls: load the wallet, redeem one of its balances.
 */
interface WalletPresenter {
    fun loadWallet()
    fun retry()
    fun redeem(redemptionOption: Balance)
    fun redeemPoints(redeemACPointsRequest: RedeemACPointsRequest)
}
