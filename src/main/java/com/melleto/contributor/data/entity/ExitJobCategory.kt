package com.melleto.contributor.data.entity

import android.graphics.drawable.Drawable
import com.melleto.contributor.domain.contract.Checkable

/**
 * Represents a category that identifies the reason the user is leaving. The exit job category displays the category
 * with a text description and an icon.
 *
 * @property categoryIcon [Drawable] Icon displayed for the category.
 * @property categoryText [String] Text describing the reason the user is leaving the job.
 * @property itemLayoutPosition [Int] Position of the category on the view.
 * @property isChecked [Boolean] `true` if the category is the item that is selected by the participant as the reason
 * they're leaving their job.
 * @property userTerminationReason [String] The reason the user selected for leaving their job.
 */
data class ExitJobCategory(
    val categoryIcon: Drawable,
    val categoryText: String,
    val userTerminationReason: String
) : Comparable<ExitJobCategory>, Checkable {

    /**
     * Declared outside the constructor, so isChecked and itemLayoutPosition play no part in
     * equals, hashCode, toString or copy; copy() resets both to their defaults.
     */
    override var isChecked: Boolean = false
    var itemLayoutPosition: Int = 0

    /**
     * Orders by categoryText alone, so two categories with equal text compare as 0 even when
     * equals says they differ.
     */
    override fun compareTo(other: ExitJobCategory): Int {
        return this.categoryText.compareTo(other.categoryText)
    }
}
