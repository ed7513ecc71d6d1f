/*
 * Token refresh body, holding the refresh token under the refresh key.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class RefreshToken(
    @SerializedName(value = "refresh") val refresh: String
)
