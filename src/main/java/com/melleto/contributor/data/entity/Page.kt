/*
 * Gson model for one page: its blocks, an unparsed include_if JSON condition, and a label taken
 * from the title key.
 */
package com.melleto.contributor.data.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class Page(
        @SerializedName("blocks")
        val blocks: List<Block>? = null,
        @SerializedName("include_if")
        val includeIf: JsonObject? = null,
        @SerializedName("title")
        val label: Label? = null
)
