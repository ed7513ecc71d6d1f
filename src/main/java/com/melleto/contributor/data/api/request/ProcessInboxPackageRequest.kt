/*
 * Pairs a package id and action string with their survey responses.
 */
package com.melleto.contributor.data.api.request

import com.melleto.contributor.data.entity.SurveyResponse

data class ProcessInboxPackageRequest(
    val packageId: Int,
    val packageAction: String,
    val packageData:  List<SurveyResponse>
)
