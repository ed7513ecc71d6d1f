package com.melleto.contributor.data.source.remote

/**
 * Implements the suspend (Int, Any?) -> Any function type; ignores both arguments.
 */
internal class PerformExternalPartnerConnectLambda : suspend (Int, Any?) -> Any {

	override suspend fun invoke(index: Int, value: Any?): Any {
		// This is a placeholder - actual implementation will be in repository
		return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
	}
}
