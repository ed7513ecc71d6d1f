package com.melleto.contributor.data.entity

import com.google.gson.annotations.c_2

/**
 * var, so the flag can be changed after construction.
 */
data class UserReferFriendStatus(
    @c_2("refer_a_friend_enabled")
    var isReferFriendEnabled: Boolean
)
