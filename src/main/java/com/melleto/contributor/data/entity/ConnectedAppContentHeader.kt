/*
 * Groups drawable and string resource ids for a connected-app header's image, title and
 * description, and sorts instances by the image's integer resource id.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class ConnectedAppContentHeader(
    @DrawableRes val imageResource: Int,
    @StringRes val headerText: Int,
    @StringRes val descriptionText: Int
) : Comparable<ConnectedAppContentHeader> {
    override fun compareTo(other: ConnectedAppContentHeader): Int {
        return this.imageResource.compareTo(other.imageResource)
    }
}
