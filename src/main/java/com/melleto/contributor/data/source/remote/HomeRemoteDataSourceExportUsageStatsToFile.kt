/*
 * Suspend function object that ignores both arguments and always returns one fixed marker string.
 */
package com.melleto.contributor.data.source.remote

internal class HomeRemoteDataSourceExportUsageStatsToFile :
    suspend (Int, Any?) -> Any? {
    override suspend operator fun invoke(number: Int, value: Any?): String {
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
