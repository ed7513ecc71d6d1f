/*
 * Community invite and onboarding calls, implemented by AppInviteRemoteDataSource and reached
 * through CommunityRepository, which delegates this interface to it.
 */
package com.melleto.contributor.domain.contract

import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.source.Result

/**
 * Community invite and onboarding calls.
 */
interface AppInviteContract {
    suspend fun getCommunityDetails(request: Int, communitySlug: String): Result<ResponseMessage>
    /**
     * CommunityRepository.saveImage passes request 0 and expects an image ResponseBody in
     * responseData; anything else saves no image.
     */
    suspend fun getURLContentResponse(request: Int, contentURL: String): Result<ResponseMessage>
    suspend fun getOnBoardingParameters(request: Int, onBoardingParameter: String): Result<ResponseMessage>
}
