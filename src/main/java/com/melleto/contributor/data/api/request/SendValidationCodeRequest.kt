package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * Asks for a validation code to be sent to the phone number.
 */
data class SendValidationCodeRequest(
    @SerializedName("phone_number")
    val phoneNumber: String
)
