/*
 * Gson model of a connected app that maps snake_case JSON keys such as setup_status and display_ad
 * onto camelCase fields.
 */
package com.melleto.contributor.data.entity

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The details field keeps its JSON subtree unparsed as a JsonElement, and it is mutable, so
 * callers can replace or clear it later.
 */
data class ConnectedApps constructor(
    val id: Int,
    val user: Int,
    val type: String,
    @SerializedName("group") val group: String?,
    @SerializedName("setup_status") val setupStatus: String,
    @SerializedName("running_status") val runningStatus: String,
    @SerializedName("ad_clicked") val adClicked: Boolean,
    @SerializedName("display_ad") val displayAd: Boolean,
    @SerializedName("details") var details: JsonElement? = null
) : Comparable<ConnectedApps> {
    override fun compareTo(other: ConnectedApps): Int {
        return if (this.displayAd == other.displayAd) 0 else 1
    }
}
