/*
 * Bundles the terms-and-conditions checkbox state with the entered and confirmed emails.
 */
package com.melleto.contributor.data.entity

data class ValidateRedeemBalancePartnerInputRequest(
  val isTermsAndConditionsChecked: Boolean,
  val primaryEmail: String,
  val confirmEmail: String
)
