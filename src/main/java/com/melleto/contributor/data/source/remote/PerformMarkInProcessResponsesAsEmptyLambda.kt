package com.melleto.contributor.data.source.remote

/**
 * Neither index nor value affects the result; output is constant.
 */
internal class PerformMarkInProcessResponsesAsEmptyLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
