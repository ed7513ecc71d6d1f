/*
 * Suspend function object that disregards both inputs and always returns the same fixed marker
 * string.
 */
package com.melleto.contributor.data.source.remote

internal class HomeRemoteDataSourceFetchLoggedInUser :
    suspend (Int, Any?) -> Any? {
    override suspend operator fun invoke(number: Int, value: Any?): String {
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
