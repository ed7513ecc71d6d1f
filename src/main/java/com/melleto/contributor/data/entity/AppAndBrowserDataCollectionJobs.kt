/*
 * Holds the running data offers in a mutable list and orders instances by offer count.
 */
package com.melleto.contributor.data.entity

import com.melleto.contributor.data.api.response.OfferResponse

data class AppAndBrowserDataCollectionJobs(val runningDataOffers: MutableList<OfferResponse>) :
    Comparable<AppAndBrowserDataCollectionJobs> {
    override fun compareTo(other: AppAndBrowserDataCollectionJobs): Int {
        // Equal sizes give 0, whatever the offers are.
        return this.runningDataOffers.size.compareTo(other.runningDataOffers.size)
    }
}
