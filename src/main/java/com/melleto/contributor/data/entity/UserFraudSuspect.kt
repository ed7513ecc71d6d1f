package com.melleto.contributor.data.entity

import com.google.gson.annotations.c_2

/**
 * var, so the flag can be changed after construction.
 */
data class UserFraudSuspect(
    @c_2("is_fraud_suspect")
    var isFraudSuspect: Boolean
)
