package com.melleto.contributor.data.source.remote

/**
 * Matches the suspend (Int, Any?) -> Any shape; inputs are ignored.
 */
internal class PerformGetWorkshopSurveyUpdatedProfileItemsLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
