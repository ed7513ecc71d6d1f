package com.melleto.contributor.data.source.remote

/**
 * Both inputs are ignored; every invocation returns the same constant.
 */
internal class SaveExtractedFileToStorageLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
