/*
 * Earnings summary for connected-app jobs: nullable earned and paid totals, plus the jobs as
 * wallet transactions.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.data.entity.WalletTransaction

class ConnectedAppJobs(
    @SerializedName("earned_msr") val earnedMSR: Int?,
    @SerializedName("paid_msr") val paidEarningsMSR: Int?,
    @SerializedName("jobs") val walletTransaction: List<WalletTransaction>
)
