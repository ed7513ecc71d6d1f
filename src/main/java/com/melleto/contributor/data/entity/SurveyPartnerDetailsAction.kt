/*
 * Wraps a string resource id for an action; ordering compares the raw resource ids, not the text
 * they refer to.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class SurveyPartnerDetailsAction(@StringRes val action: Int) : Comparable<SurveyPartnerDetailsAction> {
    override fun compareTo(other: SurveyPartnerDetailsAction): Int {
        return action.compareTo(other.action)
    }
}
