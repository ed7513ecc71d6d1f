/*
 * Pairs a url with the proof-of-profile callback data.
 */
package com.melleto.contributor.data.api.request

data class ProofOfProfileSuccessCallbackWrapper(
    val url: String,
    val proofOfProfile: ProofOfProfileSuccessCallback
)
