package com.melleto.contributor.data.source.remote

/**
 * Ignores both arguments and returns a fixed non-null string.
 */
internal class PerformProcessDataInboxPackagesLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
