/*
 * Wraps the list of data categories shown on a profile.
 */
package com.melleto.contributor.data.entity

data class ProfileCategories(
    val categoryList: List<DataCategory>
): Comparable<ProfileCategories> {
    override fun compareTo(other: ProfileCategories): Int {
        // Equal list sizes give 0; any other pair gives 1.
        return if (this.categoryList.size == other.categoryList.size) 0 else 1
    }
}
