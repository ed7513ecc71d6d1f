package com.melleto.contributor.data.api.response

import com.google.gson.annotations.c_2

/**
 * Both fields are declared non-null, so the type gives callers no null check.
 */
data class ProfileMaintenanceResponse(
    @c_2("is_new") val isNew : Boolean,
    @c_2("offer") val offer : OfferResponse
)
