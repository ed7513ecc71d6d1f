/*
 * Gson writes these fields under the keys subject, body and send_copy_to_user, and the copy flag
 * is false unless it is set.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class SubmitSupportFeedback(
    @SerializedName("subject")
    var category: String,
    @SerializedName("body")
    val message: String,
    @SerializedName("send_copy_to_user")
    val sendFeedbackCopy: Boolean = false
)
