/*
 * Pairs string resource IDs for a section header and its description, and orders sections by the
 * header's numeric resource ID.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class ContactSupportTextSection (
    @StringRes val headerText: Int,
    @StringRes val descriptionText: Int
) : Comparable<ContactSupportTextSection> {
    override fun compareTo(other: ContactSupportTextSection): Int {
        return headerText.compareTo(other.headerText)
    }
}
