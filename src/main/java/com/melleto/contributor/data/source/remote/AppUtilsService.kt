/*
 * Retrofit interface that trades a refresh token for a new access token.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.request.RefreshToken
import com.melleto.contributor.data.api.response.AccessToken
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AppUtilsService {

    /**
     * Returns a Call instead of suspending, so no request goes out until the caller executes or
     * enqueues it.
     */
    @POST("api/v1/refresh-token")
    fun refreshToken(
        @Body refreshTokenRequest: RefreshToken
    ): Call<AccessToken>
}
