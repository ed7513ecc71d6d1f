/*
 * Pairs a message with a User, reading JSON keys that match the property names.
 */
package com.melleto.contributor.data.api.response

import com.melleto.contributor.data.entity.User

data class JoinCommunityResponse(
    val message: String,
    val user: User
)
