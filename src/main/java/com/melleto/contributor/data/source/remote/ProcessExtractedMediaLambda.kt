package com.melleto.contributor.data.source.remote

/**
 * Returns one fixed string regardless of index or value.
 */
internal class ProcessExtractedMediaLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
