/*
 * Holds the source string for a proof-of-profile request.
 */
package com.melleto.contributor.data.api.request

data class ProofOfProfileRequest(
    val source: String
)
