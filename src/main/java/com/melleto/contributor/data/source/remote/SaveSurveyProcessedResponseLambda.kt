package com.melleto.contributor.data.source.remote

/**
 * Ignores its arguments; the return value is always one fixed string.
 */
internal class SaveSurveyProcessedResponseLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
