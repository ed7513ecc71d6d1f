/*
 * Holds a support page's header text, and orders headers lexicographically by that text.
 */
package com.melleto.contributor.data.entity

data class ContactSupportPageHeader(
    val headerText: String
) : Comparable<ContactSupportPageHeader> {
    override fun compareTo(other: ContactSupportPageHeader): Int {
        return headerText.compareTo(other.headerText)
    }
}
