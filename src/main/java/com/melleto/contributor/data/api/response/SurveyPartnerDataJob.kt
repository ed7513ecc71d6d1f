package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so equality is by identity. compareTo only ever returns 0 or 1, never a
 * negative value.
 */
class SurveyPartnerDataJob constructor(
    @SerializedName ("title")                 val title: String?,
    @SerializedName ("status")                val status: Int?,
    @SerializedName ("paid_earnings_msr")     val paidEarningsMSR: Int?,
    @SerializedName ("date")                  val surveyDate: String?)

    : Comparable<SurveyPartnerDataJob> {

    // 0 only when this title is missing and the other title is missing or empty
    override fun compareTo(other: SurveyPartnerDataJob)
            = if (title == null && "".contentEquals(other.title ?: "")) 0 else 1
}
