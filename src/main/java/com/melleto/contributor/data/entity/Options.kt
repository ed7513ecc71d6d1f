/*
 * Gson model for an optional flag read from the use_page_titles key.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Options(
        @SerializedName("use_page_titles")
        val usePageTitles: Boolean? = null
)
