/*
 * Identifies one survey page by its ProfileSurveyRequest reference and its page index.
 */
package com.melleto.contributor.data.api.request

data class SurveyPageRequest(
    val profileSurveyAttributeRefRequest: ProfileSurveyRequest,
    val pageIndex: Int
)
