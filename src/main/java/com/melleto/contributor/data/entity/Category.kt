/*
 * Gson-mapped category record; JSON keys like intro_text and preferred_icon map to camel-case
 * properties, and every field defaults to null, so any key may be absent.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("intro_text")
    val introText: Label? = null,
    @SerializedName("label")
    val label: Label? = null,
    @SerializedName("order")
    val order: Int? = null,
    @SerializedName("preferred_icon")
    val preferredIcon: PreferredIcon? = null,
    @SerializedName("ref")
    val ref: String? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("uid")
    val uid: String? = null
)
