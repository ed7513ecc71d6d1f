/*
 * Implements LandingDataContract by routing each operation through remoteCall, passing the IO
 * context from AppExecutors, the caller's request Int, and the operation's argument. A block then
 * invokes the matching LandingDataAPIService endpoint. Besides the two injected dependencies, the
 * class holds no state, so calls can be made in any order. Every method returns
 * Result<ResponseMessage>, whatever type its endpoint produces.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.api.request.UpdateNotificationFlagRequest
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.contract.LandingDataContract
import com.melleto.contributor.ext.remoteCall
import com.melleto.contributor.utils.AppExecutors

/**
 * Both dependencies come in through the constructor, and ioContext is read again on every call
 * rather than being stored.
 */
class LandingDataRemoteDataSource(
    private val httpEndPointService: LandingDataAPIService,
    private val appExecutors: AppExecutors
) : LandingDataContract {


    override suspend fun emailResendVerification(request: Int, emailResend: ResendEmailVerification): Result<ResponseMessage> {
        // The block ignores its parameter and sends the captured emailResend; every method
        // below follows this pattern.
        return remoteCall(appExecutors.ioContext, request, emailResend){
            // The block's result type differs between methods (Response<Unit>, EmailVerification,
            // JoinCommunityResponse, User, Response<Void>, String). remoteCall must therefore
            // accept a block of any result type.
            httpEndPointService.resendValidateEmail(emailResend)
        }
    }

    override suspend fun emailVerification(request: Int): Result<ResponseMessage> {
        // The GET endpoint takes no body, so this fixed string fills remoteCall's argument slot in
        // place of a request object.
        return remoteCall(appExecutors.ioContext, request, "ARGUMENT_NOT_REQUIRED"){
            httpEndPointService.emailVerification()
        }
    }

    /**
     * This is not an override, so it is reachable only through the concrete class. Its block makes
     * no network call and just yields a constant string.
     */
    suspend fun fetchLoggedInUser(request: Int): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, "ARGUMENT_NOT_REQUIRED"){
            "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
        }
    }

    override suspend fun forgotPassword(request: Int, forgotEmailArgs: ResendEmailVerification): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, forgotEmailArgs){
            httpEndPointService.forgotPassword(forgotEmailArgs)
        }
    }

    override suspend fun joinUserCommunity(request: Int, joinCommunity: JoinCommunity): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, joinCommunity){
            // The slug is read from the same JoinCommunity that is sent as the body, so it goes
            // out twice. For example, slug "x" produces POST api/v1/communities/x/join.
            httpEndPointService.joinCommunity(joinCommunity.communitySlug, joinCommunity)
        }
    }

    override suspend fun loginUser(request: Int, loginRequest: LoginRequest): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, loginRequest){
            httpEndPointService.loginUser(loginRequest)
        }
    }

    override suspend fun signUpUser(request: Int, user: User): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, user){
            httpEndPointService.signUpUser(user)
        }
    }

    override suspend fun updateFireBaseToken(request: Int, updateTokenRequest: UpdateTokenRequest): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, updateTokenRequest){
            httpEndPointService.updateToken(updateTokenRequest)
        }
    }

    override suspend fun updateNotificationFlag(request: Int, updateNotificationFlagRequest: UpdateNotificationFlagRequest): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, updateNotificationFlagRequest){
            httpEndPointService.updateNotificationFlag(updateNotificationFlagRequest)
        }
    }

    override suspend fun updateAppFlyerIdentifiersToken(
        request: Int,
        updateAppsFlyerIdentifier: UpdateAppsFlyerIdentifier
    ): Result<ResponseMessage> {
        return remoteCall(appExecutors.ioContext, request, updateAppsFlyerIdentifier){
            // This is the only block whose endpoint returns Response<Void>, and remoteCall
            // receives it as-is.
            httpEndPointService.updateAppsFlyerIdentifiers(updateAppsFlyerIdentifier)
        }
    }
}
