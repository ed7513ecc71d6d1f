/*
 * Gson model holding the value under the postal_code key.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class PostalCode(
        @SerializedName("postal_code")
        val postalCode: String
)
