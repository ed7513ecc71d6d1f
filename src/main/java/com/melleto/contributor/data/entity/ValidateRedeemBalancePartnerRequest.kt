/*
 * Wraps the one RedeemCard whose redemption is to be validated.
 */
package com.melleto.contributor.data.entity

data class ValidateRedeemBalancePartnerRequest(val redeemableCard: RedeemCard)
