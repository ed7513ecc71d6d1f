/*
 * Declares the landing screens' backend calls for signing in, signing up and account upkeep, each
 * taking an Int request code and returning a Result of ResponseMessage.
 * LandingDataRemoteDataSource implements them, and AuthRepository delegates the whole interface to
 * it while adding local session storage on top.
 */
package com.melleto.contributor.domain.contract

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.api.request.UpdateNotificationFlagRequest
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result

/**
 * Sign-in, sign-up and account calls of the landing screens.
 */
interface LandingDataContract {
    /**
     * Shares its ResendEmailVerification body type with forgotPassword; only the e-mail address is
     * sent.
     */
    suspend fun emailResendVerification(request: Int, emailResend: ResendEmailVerification): Result<ResponseMessage>
    suspend fun emailVerification(request: Int): Result<ResponseMessage>
    /**
     * Takes the same body as emailResendVerification: the e-mail address that the password reset
     * goes to.
     */
    suspend fun forgotPassword(request: Int, forgotEmailArgs: ResendEmailVerification): Result<ResponseMessage>
    suspend fun joinUserCommunity(request: Int, joinCommunity: JoinCommunity): Result<ResponseMessage>
    suspend fun loginUser(request: Int, loginRequest: LoginRequest): Result<ResponseMessage>
    suspend fun signUpUser(request: Int, user: User): Result<ResponseMessage>
    suspend fun updateFireBaseToken(request: Int, updateTokenRequest: UpdateTokenRequest): Result<ResponseMessage>
    suspend fun updateNotificationFlag(request: Int, updateNotificationFlagRequest: UpdateNotificationFlagRequest): Result<ResponseMessage>
    suspend fun updateAppFlyerIdentifiersToken(request: Int, updateAppsFlyerIdentifier: UpdateAppsFlyerIdentifier): Result<ResponseMessage>
}
