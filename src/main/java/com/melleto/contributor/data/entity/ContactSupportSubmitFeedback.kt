/*
 * Carries resource IDs for a feedback form's category hint, category choices and message hint, and
 * orders forms only by the category hint ID.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

data class ContactSupportSubmitFeedback(
    @StringRes val categoryHintRes: Int,
    @ArrayRes val categoryArrayRes: Int,
    @StringRes val messageHintRes: Int
) : Comparable<ContactSupportSubmitFeedback> {
    override fun compareTo(other: ContactSupportSubmitFeedback): Int {
        return categoryHintRes.compareTo(other.categoryHintRes)
    }
}
