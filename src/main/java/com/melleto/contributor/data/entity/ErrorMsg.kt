/*
 * Gson holder for an error text under key en, left null when that key is absent.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class ErrorMsg (
	@SerializedName("en")
	var en : String? = null
)
