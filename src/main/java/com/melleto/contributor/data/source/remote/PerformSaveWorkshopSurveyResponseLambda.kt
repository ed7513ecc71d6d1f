package com.melleto.contributor.data.source.remote

/**
 * Fulfils the suspend (Int, Any?) -> Any type; arguments are discarded.
 */
internal class PerformSaveWorkshopSurveyResponseLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
