/*
 * Retrofit interface that reads maintenance status from an address given on each call.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.response.OnGoingMaintenanceResponse
import retrofit2.http.GET
import retrofit2.http.Url

interface CommonAPIService {

    @GET
    suspend fun getMaintenanceResponse(@Url maintenanceStatusUrl : String) : OnGoingMaintenanceResponse
}
