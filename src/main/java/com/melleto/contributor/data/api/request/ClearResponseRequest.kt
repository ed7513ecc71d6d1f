/*
 * Holds one question id string, with no SerializedName annotation on it.
 */
package com.melleto.contributor.data.api.request

data class ClearResponseRequest(
    val questionId: String
)
