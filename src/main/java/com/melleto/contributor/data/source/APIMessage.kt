/*
 * Message payload holding a code, optional text and an optional JSON array of params.
 */
package com.melleto.contributor.data.source

import org.json.JSONArray

data class APIMessage(val code: String, val message: String?, val params: JSONArray?)
