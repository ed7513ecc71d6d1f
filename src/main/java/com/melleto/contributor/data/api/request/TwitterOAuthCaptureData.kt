/*
 * Gson body carrying a Twitter user id plus OAuth access token and secret under snake_case JSON
 * keys.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class TwitterOAuthCaptureData constructor(
    @SerializedName("twitter_user_id") val userId: String,
    @SerializedName("user_access_token") val userAuthToken: String,
    @SerializedName("user_secret_key") val userAuthSecret: String
)
