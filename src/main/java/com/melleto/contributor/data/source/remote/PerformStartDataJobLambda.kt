package com.melleto.contributor.data.source.remote

internal class PerformStartDataJobLambda : suspend (Int, Any?) -> Any {

	/**
	 * suspend is required by the function type, though the body never suspends.
	 */
	@Suppress("RedundantSuspendModifier")
	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
