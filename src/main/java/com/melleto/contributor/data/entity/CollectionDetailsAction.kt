/*
 * Holds string resource ids for an action label and its terms, and sorts instances by the label's
 * integer id rather than its text.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class CollectionDetailsAction(
    @StringRes val actionText: Int,
    @StringRes val termsAndConditions: Int
) : Comparable<CollectionDetailsAction> {
    override fun compareTo(other: CollectionDetailsAction): Int {
        return this.actionText.compareTo(other.actionText)
    }
}
