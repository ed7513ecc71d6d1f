/*
 * Pairs a survey question with a widget and a hint, and keeps mutable fill state; sorting uses the
 * hint alone.
 */
package com.melleto.contributor.data.entity

data class FillableChoice(
    val question: Question,
    val widget: String?,
    val hint: String
) : Comparable<FillableChoice>{
    /**
     * Properties declared in the body stay out of data-class equals, hashCode and copy.
     */
    var storedResponse: SurveyResponse? = null
    var filledResponse: String = ""
    var isFilled = false

    /**
     * Orders by hint; returns 0 only for equal hints.
     */
    override fun compareTo(other: FillableChoice): Int {
        return hint.compareTo(other.hint)
    }
}
