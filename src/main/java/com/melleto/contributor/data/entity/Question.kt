/*
 * Describes a Gson-decoded survey question whose fields are all nullable and default to null.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Question(
    @SerializedName("choices") val choices: List<Choice>? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("is_profile") val isProfile: Boolean? = null,
    @SerializedName("label") val label: Label? = null,
    @SerializedName("question") val question: Label? = null,
    @SerializedName("widget") val widget: String? = null
) : Comparable<Question> {
    override
    /**
     * Returns 0 when ids are equal, including when both are null, and 1 otherwise, so it never
     * returns a negative value.
     */
    operator fun compareTo(other: Question): Int = if (this.id != other.id) 1 else 0
}
