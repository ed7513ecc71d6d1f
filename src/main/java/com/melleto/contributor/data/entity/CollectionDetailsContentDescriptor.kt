/*
 * Holds string resource ids for a header and a description, and sorts instances by the header's
 * integer id rather than its text.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class CollectionDetailsContentDescriptor(
    @StringRes val header: Int,
    @StringRes val description: Int
) : Comparable<CollectionDetailsContentDescriptor> {
    override fun compareTo(other: CollectionDetailsContentDescriptor): Int {
        return this.header.compareTo(other.header)
    }
}
