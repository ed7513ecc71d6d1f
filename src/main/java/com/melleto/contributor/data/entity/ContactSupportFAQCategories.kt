/*
 * Wraps a list of FAQ categories, and orders such lists only by how many categories they hold.
 */
package com.melleto.contributor.data.entity

data class ContactSupportFAQCategories(
    val categories: List<ContactSupportFAQCategory>
) : Comparable<ContactSupportFAQCategories> {
    override fun compareTo(other: ContactSupportFAQCategories): Int {
        return categories.size.compareTo(other.categories.size)
    }
}
