/*
 * Suspend function object returning one constant marker string on every call, whatever arguments
 * it receives.
 */
package com.melleto.contributor.data.source.remote

internal class HomeRemoteDataSourceGetAppsUsageStatsData :
    suspend (Int, Any?) -> Any? {
    override suspend operator fun invoke(number: Int, value: Any?): String {
        return "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
    }
}
