package com.melleto.contributor.domain.repository

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.ProfileAttributesRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.utils.AppUtils

/**
 * The user's profile attributes, kept through the profile endpoints.
 */
class AttributeRepository(val profileRepository: ProfileRepository) {

    // wallet

    /**
     * Reloads the user's profile attributes (profile/items-and-values) in the app's language;
     * [arguments] carries no more than that.
     */
    suspend fun performRequest(request: Int, arguments: JsonObject): Result<ResponseMessage> =
        profileRepository.performGetCategorizedProfileItems(request, ProfileAttributesRequest(AppUtils.getLanguageTag()))
}
