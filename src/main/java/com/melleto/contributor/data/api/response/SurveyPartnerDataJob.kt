package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so equality is by identity. compareTo orders jobs by title, a missing
 * title counting as empty.
 */
class SurveyPartnerDataJob constructor(
    @SerializedName ("title")                 val title: String?,
    @SerializedName ("status")                val status: Int?,
    @SerializedName ("paid_earnings_msr")     val paidEarningsMSR: Int?,
    @SerializedName ("date")                  val surveyDate: String?)

    : Comparable<SurveyPartnerDataJob> {

    // A missing title compares as an empty title
    override fun compareTo(other: SurveyPartnerDataJob)
            = (title ?: "").compareTo(other.title ?: "")
}
