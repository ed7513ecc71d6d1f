/*
 * Describes optional feed attributes, each annotated on its getter with a JSON key name, with
 * properties kept as an untyped JsonObject.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

interface FeedProperties {
    /**
     * Every member is nullable, so implementers may return null for any absent attribute.
     */
    @get:SerializedName("expiry_date") val expiryDate: String?
    @get:SerializedName("item_type") val itemType: String?
    @get:SerializedName("priority") val priority: Int?
    @get:SerializedName("properties") val properties: JsonObject?
    @get:SerializedName("updated_date") val updatedDate: String?
}
