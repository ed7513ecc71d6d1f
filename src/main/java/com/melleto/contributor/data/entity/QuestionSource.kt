/*
 * Holds two nullable strings from JSON; the type property is read from the key "question".
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class QuestionSource(
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("question")
    val type: String? = null
)
