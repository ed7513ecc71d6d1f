package com.melleto.contributor.data.source.remote

/**
 * Index and value are unused; result never varies or is null.
 */
internal class PerformRemoveRandomProfileItemsLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
