/*
 * Holds one FAQ category's index, icon and label, and orders categories alphabetically by label
 * text, not by index.
 */
package com.melleto.contributor.data.entity

import android.graphics.drawable.Drawable

data class ContactSupportFAQCategory(
    val index: Int,
    val categoryIcon: Drawable,
    val categoryText: String,
) : Comparable<ContactSupportFAQCategory> {
    override fun compareTo(other: ContactSupportFAQCategory): Int {
        return categoryText.compareTo(other.categoryText)
    }
}
