/*
 * Groups profile attributes under a category name and orders groups by that name, case-sensitively
 * because ignoreCase is false.
 */
package com.melleto.contributor.data.entity

data class CategorizedProfileAttributes(
    val categoryName: String,
    val categoryItems: List<ProfileAttribute>
): Comparable<CategorizedProfileAttributes> {
	override fun compareTo(other: CategorizedProfileAttributes): Int {
		return this.categoryName.compareTo(other.categoryName, false)
	}
}
