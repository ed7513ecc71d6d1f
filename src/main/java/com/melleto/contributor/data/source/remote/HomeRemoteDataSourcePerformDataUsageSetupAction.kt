/*
 * Sends a usage-setup action through the source's HTTP endpoint service and returns that call's
 * result. The action name "status" goes to the status query, and any other name goes to the
 * generic action call. Request and source are fixed at construction, and both invoke arguments are
 * ignored.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.request.QuavaTixActionRequest

internal class HomeRemoteDataSourcePerformDataUsageSetupAction(
    private val actionRequest: QuavaTixActionRequest,
    private val source: HomeRemoteDataSource,
) :
    suspend (Int, Any?) -> Any? {
    // The "status" action queries usage status; any other action is performed directly
    override suspend operator fun invoke(number: Int, value: Any?): Any? =
        if (actionRequest.quavaTixAction == "status")
            source.httpEndPointService.getAppBrowserUsageStatus(actionRequest.quavaTixAction)
        else source.httpEndPointService.performQuavaTixAction(actionRequest.quavaTixAction)

}
