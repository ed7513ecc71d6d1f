/*
 * Wraps the token string that Gson reads from the response's "access" key.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class AccessToken(
    @SerializedName("access") val access: String
)
