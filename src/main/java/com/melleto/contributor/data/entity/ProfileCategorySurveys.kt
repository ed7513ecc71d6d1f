/*
 * Pairs a categories header with its category list, and orders the pair by the header's comparison
 * alone.
 */
package com.melleto.contributor.data.entity

data class ProfileCategorySurveys(
    val header: ProfileCategoriesHeader,
    val categories: ProfileCategories
): Comparable<ProfileCategorySurveys> {
    override fun compareTo(other: ProfileCategorySurveys): Int {
        return header.compareTo(other.header)
    }
}
