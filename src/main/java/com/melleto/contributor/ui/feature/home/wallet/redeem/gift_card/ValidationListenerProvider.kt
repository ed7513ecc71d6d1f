/*
 * Groups the two callbacks the gift card adapter reports to: a request to check a tapped disabled
 * amount, and the current state of the partner e-mail and terms input.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerInputRequest
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerRequest

/**
 * The listeners the gift card adapter reports a partner's selection and input to.
 */
interface ValidationListenerProvider {
    val validateRequestListener: ValidateRequestListener
    val inputValidationListener: InputValidationListener
}

interface ValidateRequestListener {
    fun onValidateRequest(validateRedeemBalancePartnerRequest: ValidateRedeemBalancePartnerRequest)
}

interface InputValidationListener {
    /**
     * Called after every text change or terms toggle, with all three fields read fresh.
     */
    fun onInputValidation(validateRedeemBalancePartnerInputRequest: ValidateRedeemBalancePartnerInputRequest)
}
