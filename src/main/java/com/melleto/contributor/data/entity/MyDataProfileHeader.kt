package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

/***
 * entity class is used for set the header for each attributes for My Profile Data Items
 * @param headerText Title for the Header.
 * @param descriptionText Description below the header.
 */
data class MyDataProfileHeader(
    @StringRes val headerText: Int,
    @StringRes val descriptionText: Int
) : Comparable<MyDataProfileHeader> {
    /**
     * Compares by headerText alone: the same string resource gives 0, any other pair gives 1, and
     * descriptionText is ignored.
     */
    override fun compareTo(other: MyDataProfileHeader): Int {
        return if (headerText == other.headerText) {
            0
        } else {
            1
        }
    }
}
