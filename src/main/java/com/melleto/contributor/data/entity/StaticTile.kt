/*
 * Holds one tile's fields as Gson maps them from snake_case JSON keys, plus a UI animation flag;
 * tiles are ordered by their tile type string.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class StaticTile(
        @SerializedName("tile_type") val tileType: String,
        @SerializedName("title") val title: String,
        @SerializedName("subtitle") val subTitle: String,
        @SerializedName("value") val value: String,
        @SerializedName("show_percentage_sign") val showPercentageSign: Boolean,
        @SerializedName("show_progress_bar") val showProgressBar: Boolean,
        @SerializedName("progress_bar_percentage") val progressBarPercentage: Int,
        @SerializedName("color") val backgroundColor: String,
        var showAnimation: Boolean = false) : Comparable<StaticTile> {

    /**
     * Whatever value the constructor receives, showAnimation is reset to false here, so every new
     * tile starts without animation.
     */
    init {
        showAnimation = false
    }

    override fun compareTo(other: StaticTile): Int {
        return tileType.compareTo(other.tileType)
    }
}
