/*
 * Holds one inbox package from JSON, renaming the user, status and added keys to clearer property
 * names.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class InboxPackage(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user")
    val userId: Int,
    @SerializedName("source")
    val source: String,
    @SerializedName("status")
    val packageStatus: Int,
    @SerializedName("data")
    val data: JsonObject,
    @SerializedName("added")
    val addedOnDate: String
)
