/*
 * Carries earned and pending amounts as plain strings, so this type does no numeric parsing or
 * arithmetic.
 */
package com.melleto.contributor.data.entity

data class CollectionDetailsJobsAmount(
    val earnedAmount:String,
    val pendingAmount:String
) : Comparable<CollectionDetailsJobsAmount> {
    override fun compareTo(other: CollectionDetailsJobsAmount): Int {
        return if (this.earnedAmount != other.earnedAmount) 1 else 0
    }
}
