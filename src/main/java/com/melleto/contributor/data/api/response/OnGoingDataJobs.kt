/*
 * Groups offer responses with a count and a configuration flag, ordered by count.
 */
package com.melleto.contributor.data.api.response

data class OnGoingDataJobs (
    var configuredProperly : Boolean = false, var count : Int, var offerResponse : List<OfferResponse>
) : Comparable<OnGoingDataJobs>
{
    /**
     * Compares by count alone, so sorting puts lower counts first and ignores the other fields.
     */
    override fun compareTo(other: OnGoingDataJobs): Int {
        return count.compareTo(other.count)
    }
}
