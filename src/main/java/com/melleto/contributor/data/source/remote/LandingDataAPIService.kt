/*
 * Declares the Retrofit endpoints for sign-up, login, password reset, email validation, community
 * joining, device-token and settings updates. Each is a suspend function that Retrofit turns into
 * an HTTP request against the client's base URL. Methods returning a model type get the parsed
 * body and throw on a non-2xx status. Methods returning Response hand back status and headers
 * without throwing.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.api.request.UpdateNotificationFlagRequest
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.data.api.response.EmailVerification
import com.melleto.contributor.data.api.response.JoinCommunityResponse
import com.melleto.contributor.data.entity.User

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface LandingDataAPIService {

    //Registration Data
    @POST("api/v1/join")
    suspend fun signUpUser(@Body user :  User): User

    //Login Data
    @POST("api/v1/login")
    suspend fun loginUser(@Body loginRequest: LoginRequest): User

    //Forgot Password
    @POST("api/v1/request-password-reset")
    suspend fun forgotPassword(@Body emailResendVerification: ResendEmailVerification) : Response<Unit>

    //Join Community
    @POST("api/v1/communities/{communitySlug}/join")
    suspend fun joinCommunity(@Path("communitySlug") communitySlug: String, @Body joinCommunityRequest: JoinCommunity) : JoinCommunityResponse

    //Email Resend Validation
    @POST("api/v1/resend-validation-email")
    suspend fun resendValidateEmail(@Body emailResendVerification: ResendEmailVerification) : Response<Unit>

    //Email Verification
    @GET("api/v1/status/has-validated-email")
    suspend fun emailVerification() : EmailVerification

    //Update Token
    @POST("api/v1/device-tokens/update-token")
    suspend fun updateToken(@Body updateTokenRequest: UpdateTokenRequest): Response<Unit>

    /**
     * PATCH sends only the notification-flag request as the body, and the reply is parsed as a
     * full User rather than an empty Response.
     */
    @PATCH("api/v1/settings")
    suspend fun updateNotificationFlag(@Body updateNotificationFlagRequest: UpdateNotificationFlagRequest) : User

    /**
     * Unlike the other body-less calls, this one uses Response<Void> instead of Response<Unit>, so
     * the body is always null here and callers can only read status and headers.
     */
    @POST("api/v1/appsflyer-identifiers/update-identifier")
    suspend fun updateAppsFlyerIdentifiers(@Body appsFlyerIdentifier: UpdateAppsFlyerIdentifier): Response<Void>
}
