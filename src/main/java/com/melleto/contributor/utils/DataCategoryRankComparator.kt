/*
 * Sorts DataCategory items by ascending order value; a category with order 4 precedes one with 7.
 */
package com.melleto.contributor.utils

import com.melleto.contributor.data.entity.DataCategory
import kotlin.comparisons.compareValues

class DataCategoryRankComparator<T> : Comparator<DataCategory> {
    override fun compare(truth1: DataCategory, truth2: DataCategory): Int {
        return compareValues(truth1.order, truth2.order)
    }
}
