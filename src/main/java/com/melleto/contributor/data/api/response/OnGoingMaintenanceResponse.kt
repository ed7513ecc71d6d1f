/*
 * Wraps the single status string from a maintenance response parsed by Gson.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class OnGoingMaintenanceResponse(
    @SerializedName("status")
    val status : String
)
