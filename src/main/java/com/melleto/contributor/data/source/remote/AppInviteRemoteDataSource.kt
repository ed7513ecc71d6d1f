/*
 * Implements AppInviteContract by running each Retrofit call through the remoteCall extension on
 * appExecutors.ioContext. Each method passes a request code and its input along with the block,
 * and gets back a Result<ResponseMessage>. Three methods call AppInviteService, while
 * saveCommunityLocal and getCommunityResourceAndSave make no HTTP call and their block only yields
 * a fixed string.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.CommunitySlugWrapper
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.contract.AppInviteContract
import com.melleto.contributor.ext.remoteCall
import com.melleto.contributor.utils.AppExecutors

class AppInviteRemoteDataSource(
    private val httpEndPointService: AppInviteService,
    private val appExecutors: AppExecutors
) :
    AppInviteContract {

    override suspend fun getCommunityDetails(request: Int,communitySlug: String): Result<ResponseMessage> {
        // The slug is both the argument handed to remoteCall and the path segment of the request.
        return appExecutors.ioContext.remoteCall(request,communitySlug){
            httpEndPointService.fetchCommunitySlugData(communitySlug)
        }
    }

    override suspend fun getURLContentResponse(request: Int,contentURL: String): Result<ResponseMessage> {
        // The full URL is passed unchanged, so the request goes to that address rather than under
        // the base path.
        return appExecutors.ioContext.remoteCall(request,contentURL){
            httpEndPointService.getURLContentResponse(contentURL)
        }
    }

    suspend fun saveCommunityLocal(request: Int, community: Community): Result<ResponseMessage> {
        // The block returns a constant and the community object is only passed along to
        // remoteCall.
        return appExecutors.ioContext.remoteCall(request,community){
            "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
        }
    }

    suspend fun getCommunityResourceAndSave(
        request: Int,
        communitySlugWrapper: CommunitySlugWrapper
    ): Result<ResponseMessage> {
        return appExecutors.ioContext.remoteCall(request,communitySlugWrapper){
            "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
        }
    }

    override suspend fun getOnBoardingParameters(request: Int,onBoardingParameter: String): Result<ResponseMessage> {
        // Only the path value is supplied; the header arguments keep their defaults from
        // AppInviteService.
        return appExecutors.ioContext.remoteCall(request,onBoardingParameter) {
            httpEndPointService.getOnboardingParams(onboardingParameter = onBoardingParameter)
        }

    }
}
