package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * The personal details PATCHed to settings.
 */
data class UserDetailsRequest(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String
)
