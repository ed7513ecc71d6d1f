package com.melleto.contributor.data.api

import com.google.gson.annotations.SerializedName

/**
 * A reply that only carries a text for the user.
 */
data class Message(
    @SerializedName("message")
    val message: String?
)
