/*
 * Holds item reference strings, which Gson serializes under the key item_refs.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class ProfileSurveyCategoryItemsRequest(
    @SerializedName("item_refs")
    val missingProfileCategoryItems : ArrayList<String>
)
