/*
 * Same shape as FillableChoice but sorted by question id; its body fill state is likewise ignored
 * by data-class equality.
 */
package com.melleto.contributor.data.entity

data class FillableValidationChoice(
        val question: Question,
        val widget: String?,
        val hint: String
) : Comparable<FillableValidationChoice>{
    var storedResponse: SurveyResponse? = null
    var filledResponse: String = ""
    var isFilled = false

    /**
     * Orders by question id, a missing one as "".
     */
    override fun compareTo(other: FillableValidationChoice): Int {
        return (question.id ?: "").compareTo(other.question.id ?: "")
    }

}
