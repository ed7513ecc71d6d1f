/*
 * Coming-soon entry pairing a drawable resource with a string resource. It is ordered by the
 * string resource id alone.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MoreConnectedAppsComingSoon(@DrawableRes
                                       val comingSoonImage: Int,
                                       @StringRes
                                       val comingSoonText: Int) : Comparable<MoreConnectedAppsComingSoon> {

    override fun compareTo(other: MoreConnectedAppsComingSoon): Int {

        // Compares the integer resource ids, not the text, and ignores the image; the equality
        // branch gives the same result compareTo would.
        return if (this.comingSoonText == other.comingSoonText) {
            0
        } else {
            this.comingSoonText.compareTo(other.comingSoonText)
        }
    }
}
