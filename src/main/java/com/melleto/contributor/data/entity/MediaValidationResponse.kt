/*
 * Outcome of one validation type, matched by default, with an optional message.
 */
package com.melleto.contributor.data.entity

data class MediaValidationResponse(
    val validationType: String,
    val paramsMatched: Boolean = true,
    val errorMessage: String?
)
