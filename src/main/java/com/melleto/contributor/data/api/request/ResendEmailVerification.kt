package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * Body of resend-validation-email and request-password-reset: the address to write to.
 */
data class ResendEmailVerification(
    @SerializedName("email")
    val email: String
)
