/*
 * Gson maps the JSON keys source_uid and type onto these fields.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Computation(
    @SerializedName("source_uid") val sourceUid: String,
    @SerializedName("type") val type: String
)
