/*
 * Gson model of a reply carrying a message and its processed_on timestamp, both as strings.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class DataInboxProcessedResponse (

    @SerializedName(value = "message")
    val message: String,
    @SerializedName(value = "processed_on")
    val processedOn: String
)
