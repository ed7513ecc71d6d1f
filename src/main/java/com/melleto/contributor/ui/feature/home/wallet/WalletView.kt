package com.melleto.contributor.ui.feature.home.wallet

import androidx.annotation.StringRes
import com.melleto.contributor.data.api.response.RedeemACPointsResponse
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.UserWallet

/**
 * What the wallet presenter shows on the wallet tab; it sets the tab up when it is made.
 */
interface WalletView {
    fun setupView()
    fun showLoader()
    fun hideLoader()
    fun showWallet(userWallet: UserWallet, walletItems: List<Comparable<*>>)
    fun openRedeemPoints(redemptionOption: Balance)
    fun confirmRedeem(redemptionOption: Balance)
    fun showRedeemSuccess(redeemACPointsResponse: RedeemACPointsResponse)
    fun showResultMessage(@StringRes message: Int)
    fun showMessage(message: String)
    fun clearMessage()
    fun onNetworkError()
    fun onMaintenance()
}
