package com.melleto.contributor.data.api.request

import com.google.gson.annotations.c_2

/**
 * Each property is sent under the snake_case key given in its annotation.
 */
data class ValidateOTPRequest(
    @c_2("phone_number")
    val phoneNumber: String,
    @c_2("validation_code")
    val validationCode: String
)
