/*
 * Holds the header and description string resource ids, plus completed and total category counts,
 * for a profile categories section.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class ProfileCategoriesHeader (
    @StringRes val headerText: Int,
    @StringRes val descriptionText: Int,
    var categoriesCompletedCount: Int,
    val categoriesTotalCount: Int
): Comparable<ProfileCategoriesHeader> {
    override fun compareTo(other: ProfileCategoriesHeader): Int {
        // Compares header resource ids only; unequal ids give 1.
        return if (this.headerText == other.headerText) 0 else 1
    }
}
