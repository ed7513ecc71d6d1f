/*
 * English and Portuguese text, parsed by Gson and storable as Room columns, resolved to one string
 * for the device language.
 */
package com.melleto.contributor.data.entity

import androidx.room.ColumnInfo
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.ext.toLanguageCode
import com.melleto.contributor.utils.AppUtils

data class Label(
    @SerializedName("en") @ColumnInfo(name = "label_en") val en: String? = null,
    @SerializedName("pt") @ColumnInfo(name = "label_pt") val pt: String? = null
) : Comparable<Label> {

    val localizedValue: String get() {

        // A Portuguese device falls back to English, then to an empty string; every other language
        // uses English or an empty string.
        return when (AppUtils.getLanguageTag().toLanguageCode()) {
            "en" -> en ?: ""
            "pt" -> pt ?: en ?: ""
            else -> en ?: ""
        }
    }

    /**
     * Only en is compared, a missing one as "".
     */
    override fun compareTo(other: Label): Int {

        return (this.en ?: "").compareTo(other.en ?: "")
    }
}
