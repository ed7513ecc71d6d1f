/*
 * Plain holder of a token with its platform and version strings.
 */
package com.melleto.contributor.data.api.request

data class UpdateTokenRequest(
    val token: String,
    val platform: String,
    val version: String
)
