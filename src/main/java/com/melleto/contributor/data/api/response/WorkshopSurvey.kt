/*
 * Pairs a survey type string with the profile survey Gson reads from "spec".
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.data.entity.ProfileSurvey

data class WorkshopSurvey(
	@SerializedName("type") val type: String,
	@SerializedName("spec") val nativeSurvey: ProfileSurvey
)
