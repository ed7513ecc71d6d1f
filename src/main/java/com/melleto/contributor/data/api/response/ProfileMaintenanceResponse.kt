/*
 * Gson-mapped response carrying an is-new flag and a nested offer.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class ProfileMaintenanceResponse(
    @SerializedName("is_new") val isNew : Boolean,
    @SerializedName("offer") val offer : OfferResponse
)
