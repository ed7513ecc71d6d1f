package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

/**
 * Annotated data profile survey categories
 */
data class AnnotatedDataCategories(
    @SerializedName("total_count")
    val totalCount: Int,
    @SerializedName("completed_count")
    val completedCount: Int,
    @SerializedName("stat_tiles")
    val staticTiles: List<StaticTile>,
    @SerializedName("categories")
    val profileSurveyCategories: List<DataCategory>
)
