/*
 * Retrofit interface for the invite and onboarding endpoints. Calls are suspend functions, so they
 * are made from coroutines.
 */
package com.melleto.contributor.data.source.remote

import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.OnBoardingAttributes
import com.melleto.contributor.utils.AppUtils

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Url

interface AppInviteService {

    /**
     * The header parameters have defaults, evaluated on each call, so the language tag reflects
     * the current setting. For example, the parameter abc requests api/v1/onboard/abc.
     */
    @GET("api/v1/onboard/{onboarding}")
    suspend fun getOnboardingParams(
        @Header("platform") platform: String = "android",
        @Header("Accept-Language") acceptLanguage: String = AppUtils.getLanguageTag(),
        @Path("onboarding") onboardingParameter: String
    ): List<OnBoardingAttributes>

    /**
     * The return type is nullable, so an empty body can give null.
     */
    @GET("api/v1/communities/{communitySlug}")
    suspend fun fetchCommunitySlugData(
        @Path("communitySlug") communitySlug: String
    ): Community?

    @GET
    suspend fun getURLContentResponse(@Url url: String): Response<ResponseBody>


}
