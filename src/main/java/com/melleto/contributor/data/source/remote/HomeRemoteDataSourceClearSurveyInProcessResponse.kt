package com.melleto.contributor.data.source.remote

/**
 * Both arguments are ignored, and every call returns the same fixed string.
 */
internal class HomeRemoteDataSourceClearSurveyInProcessResponse :
    suspend (Int, Any?) -> Any? {
    override suspend operator fun invoke(number: Int, value: Any?): String {
        // Stub implementation - actual implementation handled in repository layer
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
