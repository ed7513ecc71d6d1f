/*
 * Gson target for a validation reply: a pass or fail flag, an error message and a User.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.data.entity.User

data class ValidateUserAttributeResponse constructor(
    @SerializedName ("validation_result")           val validationResult: Boolean,
    @SerializedName ("validation_error")            val validationError: String,
    @SerializedName ("user")                        val user: User)
