/*
 * Holds the resource ids for a header's image, title text and description text.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MyDataHeader(
    @DrawableRes val headerImage: Int,
    @StringRes val headerText: Int,
    @StringRes val descriptionText: Int
) : Comparable<MyDataHeader> {
    /**
     * Compares only the title resource id: equal ids give 0, and any other pair gives 1.
     */
    override fun compareTo(other: MyDataHeader): Int {
        return if (headerText == other.headerText) {
            0
        } else {
            1
        }
    }
}
