package com.melleto.contributor.data.api.request

/**
 * The offer whose details are loaded; the id fills the offers/{offerId} path.
 */
data class OfferDetailRequest(val offerId: String)
