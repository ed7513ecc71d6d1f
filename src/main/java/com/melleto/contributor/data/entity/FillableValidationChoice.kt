package com.melleto.contributor.data.entity

data class FillableValidationChoice(
        val question: Question,
        val widget: String?,
        val hint: String
) : Comparable<FillableValidationChoice>{
    /**
     * Body state is excluded from equals, hashCode and copy.
     */
    var storedResponse: SurveyResponse? = null
    var filledResponse: String = ""
    var isFilled = false

    /**
     * Returns 0 only when both questions share an id, otherwise 1.
     */
    override fun compareTo(other: FillableValidationChoice): Int {
        return if (question.id != other.question.id) 1 else 0
    }

}
