/*
 * Pairs a literal header string with a learn-more string resource id, and sorts instances by the
 * header text lexicographically.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class CollectionDetailsHeader(
    val header:String,
    @StringRes val learnMore:Int
) : Comparable<CollectionDetailsHeader> {
    override fun compareTo(other: CollectionDetailsHeader): Int {
        return this.header.compareTo(other.header)
    }
}
