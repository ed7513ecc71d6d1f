/*
 * Suspend function object whose invoke returns the same constant marker string regardless of its
 * arguments.
 */
package com.melleto.contributor.data.source.remote

internal class HomeRemoteDataSourceGetSurveyPageDetails :
    suspend (Int, Any?) -> Any? {
    override suspend operator fun invoke(number: Int, value: Any?): String {
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
