package com.melleto.contributor.data.entity

/** Holds information relative to user wallet */
data class UserWallet(
  val balanceMsr: Int,
  val balanceLcy: Float,
  val currency: Currency,
  /** Is a list of options which can be used to redeem the balance **/
  val redemptionOptions: List<Balance>,
  val walletTransaction: List<WalletTransaction>,
  /**
   * if a user is suspected of fraudulent activity
   * */
  val isFraudSuspect: Boolean
) : Comparable<UserWallet> {

  /**
   * Wallets are ordered by MSR balance alone, so two wallets with different contents can compare
   * as 0.
   */
  override fun compareTo(other: UserWallet): Int = balanceMsr.compareTo(other.balanceMsr)
}
