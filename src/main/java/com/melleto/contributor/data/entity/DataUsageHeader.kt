/*
 * Header made from Android drawable and string resource ids.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class DataUsageHeader(
    @DrawableRes val image: Int,
    @StringRes val titleText: Int,
    @StringRes val descriptionText: Int
) : Comparable<DataUsageHeader> {
    /**
     * Gives 0 only when the image ids match and 1 otherwise, so it tests sameness rather than
     * order.
     */
    override fun compareTo(other: DataUsageHeader): Int = if(this.image == other.image) 0 else 1
}
