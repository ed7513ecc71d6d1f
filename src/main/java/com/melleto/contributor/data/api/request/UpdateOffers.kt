/*
 * Gson body listing offer ids, serialized under the "offer_ids" key.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateOffers constructor(
    @SerializedName("offer_ids") val offerIDs: List<Int>
)
