/*
 * Gson model whose single flag comes from the has_validated_email key.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class EmailVerification(
    @SerializedName("has_validated_email")
    val hasValidatedEmail: Boolean
)
