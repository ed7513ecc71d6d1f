/*
 * Holds whether refer-a-friend is enabled, as Gson reads it from JSON.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class UserReferFriendStatus(
    @SerializedName("refer_a_friend_enabled")
    var isReferFriendEnabled: Boolean
)
