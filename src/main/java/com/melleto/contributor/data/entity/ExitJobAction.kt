/*
 * An action named by a string resource id and sorted by that id's numeric value. Its isEnabled
 * flag can change and is left out of equals.
 */
package com.melleto.contributor.data.entity

import androidx.annotation.StringRes

data class ExitJobAction(
    @StringRes val actionResource: Int
) : Comparable<ExitJobAction> {

    var isEnabled: Boolean = false

    override fun compareTo(other: ExitJobAction): Int {
        return this.actionResource.compareTo(other.actionResource)
    }
}
