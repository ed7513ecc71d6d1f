/*
 * Maintenance status check; AppComponent.createCompositePresenter supplies a
 * CommonRemoteDataSource as its implementation.
 */
package com.melleto.contributor.domain.contract

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.source.Result

/**
 * The maintenance status check.
 */
interface MaintenanceDataSource {
    suspend fun getOnGoingMaintenanceStatus(request: Int, urlForMaintenanceCheck: String): Result<ResponseMessage>
}
