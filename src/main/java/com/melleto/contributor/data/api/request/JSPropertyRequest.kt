/*
 * Pairs an offer GUID string with a Gson JsonObject held as jsParamsCallbackItem.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.JsonObject

data class JSPropertyRequest(val offerGUID: String, val jsParamsCallbackItem: JsonObject)
