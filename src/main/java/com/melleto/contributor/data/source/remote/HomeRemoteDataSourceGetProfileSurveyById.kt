/*
 * Suspend function object that discards both inputs and always returns one unchanging marker
 * string.
 */
package com.melleto.contributor.data.source.remote

internal class HomeRemoteDataSourceGetProfileSurveyById :
    suspend (Int, Any?) -> Any? {
    override suspend operator fun invoke(number: Int, value: Any?): String {
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
