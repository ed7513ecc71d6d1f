/*
 * Holds package ids, which Gson serializes under the key data_package_ids.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class ProcessPackageRequest(
    @SerializedName("data_package_ids")
    val packageIds: List<Int>
)
