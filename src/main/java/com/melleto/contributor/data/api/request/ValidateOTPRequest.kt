/*
 * Pairs a phone number with its validation code, under Gson's phone_number and validation_code
 * keys.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class ValidateOTPRequest(
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("validation_code")
    val validationCode: String
)
