/*
 * Holds one flag that Gson reads from the JSON key is_fraud_suspect.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class UserFraudSuspect(
    @SerializedName("is_fraud_suspect")
    var isFraudSuspect: Boolean
)
