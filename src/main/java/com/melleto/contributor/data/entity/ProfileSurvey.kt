/*
 * Room entity for the PROFILE_SURVEY table, also mapped from JSON by Gson and keyed by survey id.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * Category, options and title are flattened into columns, each with its own prefix.
 */
@Entity(tableName = "PROFILE_SURVEY")
data class ProfileSurvey(
    @SerializedName("category") @Embedded(prefix = "survey_category_") val category: Category?,
    @SerializedName("expanded") val expanded: Boolean?,
    @SerializedName("id") @PrimaryKey @NonNull val id: String,
    @SerializedName("options") @Embedded(prefix = "survey_options_") val options: Options?,
    @SerializedName("pages") @ColumnInfo(name = "pages") var pages: List<Page>?,
    @SerializedName("title") @Embedded(prefix = "survey_title_") val title: Label?
) {
    /**
     * Sets id to an empty string and every other field to null.
     */
    constructor() : this(null, null, "", null, null, null)
}
