package com.melleto.contributor.data.entity

data class FillableChoice(
    val question: Question,
    val widget: String?,
    val hint: String
) : Comparable<FillableChoice>{
    /**
     * Declared outside the constructor, so excluded from equals, hashCode and copy.
     */
    var storedResponse: SurveyResponse? = null
    var filledResponse: String = ""
    var isFilled = false

    /**
     * Returns 0 only for equal hints, otherwise 1, never negative.
     */
    override fun compareTo(other: FillableChoice): Int {
        return if (hint != other.hint) 1 else 0
    }
}
