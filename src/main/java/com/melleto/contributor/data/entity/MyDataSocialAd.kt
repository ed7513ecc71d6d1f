/*
 * Holds one social ad record deserialized by Gson, with snake_case JSON keys mapped to camelCase
 * properties.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class MyDataSocialAd(
        val id: Int,
        val user: Int,
        val type: String,
        @SerializedName("setup_status")
        val setupStatus: String,
        @SerializedName("running_status")
        val runningStatus: String,
        @SerializedName("ad_clicked")
        val adClicked: Boolean,
        @SerializedName("display_ad")
        val displayAd: Boolean
) : Comparable<MyDataSocialAd> {

    override fun compareTo(other: MyDataSocialAd): Int {
        // The result depends only on type: 1 when the types differ, 0 when they match, and never
        // negative.
        return if (this.type != other.type) 1 else 0
    }
}
