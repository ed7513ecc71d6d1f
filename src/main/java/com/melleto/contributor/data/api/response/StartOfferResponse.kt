package com.melleto.contributor.data.api.response

import com.google.gson.annotations.c_2

/**
 * Both fields are nullable, so either may be missing from the response.
 */
data class StartOfferResponse(
    @c_2("message") val message: String?,
    @c_2("next_action") val nextAction: String?
)
