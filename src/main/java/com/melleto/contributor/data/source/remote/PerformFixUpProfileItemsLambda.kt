package com.melleto.contributor.data.source.remote

/**
 * Both arguments go unused; every call yields the same string.
 */
internal class PerformFixUpProfileItemsLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
