package com.melleto.contributor.data.entity

import androidx.annotation.StringRes
import com.melleto.contributor.domain.contract.Checkable

/**
 * Represents the category that identifies the <i>Other</i> reason for a participant leaving an employment position.
 *
 * @property helperMessageResource [Int] ID of the resource containing the helper message shown as the hint text for
 * a user to complete the field.
 * @property isChecked [Boolean] `true` if the category is the item that is selected by the participant as the reason
 * they're leaving their job.
 * @property otherDetails [String] The additional details provided by the participant for the reason they left the
 * job.
 * @property textResource [Int] ID of the resource containing the text describing the category.
 * @property userTerminationReason [String] The reason the user selected for leaving their job.
 */
data class ExitJobOtherCategory(
    @StringRes val textResource: Int,
    @StringRes val helperMessageResource: Int,
    val userTerminationReason: String
) : Comparable<ExitJobOtherCategory>, Checkable {

    /**
     * Declared outside the constructor, so isChecked and otherDetails are ignored by equals,
     * hashCode and toString, and copy() resets them to false and null.
     */
    override var isChecked: Boolean = false
    var otherDetails: String? = null

    /**
     * Orders by the numeric resource ID, not by the displayed text, so the order follows resource
     * IDs rather than alphabetical order.
     */
    override fun compareTo(other: ExitJobOtherCategory): Int {
        return this.textResource.compareTo(other.textResource)
    }
}
