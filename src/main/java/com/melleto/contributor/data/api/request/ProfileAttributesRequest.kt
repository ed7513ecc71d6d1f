/*
 * Holds a single language string for a profile attributes request.
 */
package com.melleto.contributor.data.api.request

data class ProfileAttributesRequest(
    val language: String
)
