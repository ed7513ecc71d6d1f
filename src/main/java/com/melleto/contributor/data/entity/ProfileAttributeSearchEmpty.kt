/*
 * Carries the title, message and item count for an empty profile attribute search.
 */
package com.melleto.contributor.data.entity

data class ProfileAttributeSearchEmpty (
    val title: String,
    val message: String,
    val itemCount: Int
): Comparable<ProfileAttributeSearchEmpty> {
    /**
     * Orders by message text alone.
     */
    override fun compareTo(other: ProfileAttributeSearchEmpty): Int {
        return this.message.compareTo(other.message)
    }
}
