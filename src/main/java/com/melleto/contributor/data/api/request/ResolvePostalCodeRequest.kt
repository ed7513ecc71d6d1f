/*
 * Postal code lookup body; platform defaults to android unless the caller passes another value.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class ResolvePostalCodeRequest(
    val country: String,
    @SerializedName("postal_code") val postalCode: String,
    @SerializedName("platform") val platform: String = "android"
)
