/*
 * Carries two password strings, which Gson serializes as password and current_password.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest (

    @SerializedName("password")
    val password: String,

    @SerializedName("current_password")
    val currentPassword: String

)
