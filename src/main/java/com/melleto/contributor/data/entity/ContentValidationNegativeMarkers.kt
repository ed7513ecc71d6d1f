/*
 * Holds optional JSON array keys and a message, both null by default.
 */
package com.melleto.contributor.data.entity

import com.google.gson.JsonArray

data class ContentValidationNegativeMarkers (
    val keys: JsonArray? = null,
    val message: Label? = null
)
