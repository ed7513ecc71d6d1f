/*
 * Error payload holding a code, an optional message and optional JSON params.
 */
package com.melleto.contributor.data.source

import org.json.JSONArray

data class APIError(val code: String, val message: String?, val params: JSONArray?)
