// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatUser (not served): the user's details.
package com.freshchat.consumer.sdk

class FreshchatUser {
    var restoreId: String? = null

    fun setFirstName(name: String?) = apply {}
    fun setLastName(name: String?) = apply {}
    fun setEmail(email: String?) = apply {}
}
