/*
 * Holds an earned amount as an Int; earnings are ordered by that amount, lowest first.
 */
package com.melleto.contributor.data.entity

data class SurveyPartnerJobEarnings(val earnedAmount: Int) : Comparable<SurveyPartnerJobEarnings> {
    override fun compareTo(other: SurveyPartnerJobEarnings): Int {
        return earnedAmount.compareTo(other.earnedAmount)
    }
}
