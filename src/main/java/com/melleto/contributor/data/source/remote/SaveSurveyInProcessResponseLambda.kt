package com.melleto.contributor.data.source.remote

/**
 * Satisfies the suspend (Int, Any?) -> Any type without reading inputs.
 */
internal class SaveSurveyInProcessResponseLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
