/*
 * Pairs an optional detail string with its required APIError payload.
 */
package com.melleto.contributor.data.source

data class APIErrorBase (val detail: String?, val error: APIError)
