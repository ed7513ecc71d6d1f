/*
 * Pairs an optional widget and Choice with selection state and a stored response, which are
 * declared in the body and so are left out of equals and hashCode.
 */
package com.melleto.contributor.data.entity

data class SelectableChoice(
    val widget: String?,
    val choice: Choice?
) :
    Comparable<SelectableChoice> {
    /**
     * Returns 0 when both choice values match, including both null, and 1 otherwise, so it tests
     * sameness rather than order.
     */
    override fun compareTo(other: SelectableChoice): Int {
        return if (choice?.value != other.choice?.value) 1 else 0
    }

    var isSelected = false
    var storedResponse: SurveyResponse? = null
}
