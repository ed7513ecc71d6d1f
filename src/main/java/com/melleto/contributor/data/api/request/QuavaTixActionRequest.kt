/*
 * Wraps a single action string that is sent as an API request body.
 */
package com.melleto.contributor.data.api.request

data class QuavaTixActionRequest(val quavaTixAction: String)
