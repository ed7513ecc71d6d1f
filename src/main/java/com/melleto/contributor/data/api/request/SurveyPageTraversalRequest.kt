/*
 * Combines a ProfileSurveyRequest, a page index and an integer traversal direction into one
 * request.
 */
package com.melleto.contributor.data.api.request

data class SurveyPageTraversalRequest(
    val surveyReferenceCategory : ProfileSurveyRequest,
    val pageIndex: Int,
    val traversalDirection: Int
)
