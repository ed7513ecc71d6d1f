package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.contract.MaintenanceDataSource
import com.melleto.contributor.ext.remoteCall
import com.melleto.contributor.utils.AppExecutors

class CommonRemoteDataSource(private val httpEndPointService: CommonAPIService,private val appExecutors: AppExecutors) : MaintenanceDataSource{

    override suspend fun getOnGoingMaintenanceStatus(request: Int, urlForMaintenanceCheck: String): Result<ResponseMessage> {
        // The URL comes from the caller and is used as given. It also goes to remoteCall
        // together with the request code.
        return appExecutors.ioContext.remoteCall(request,urlForMaintenanceCheck) {
            this.httpEndPointService.getMaintenanceResponse(urlForMaintenanceCheck)
        }
    }

}
