/*
 * Holds a workshop survey's URL and ID, both as required strings.
 */
package com.melleto.contributor.data.api.request

data class WorkshopSurveyRequest(
    val workshopSurveyURL: String,
    val workshopSurveyID: String
)
