// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatUser (not served): the user's details.
package com.freshchat.consumer.sdk

class FreshchatUser {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var restoreId: String? = null

    fun setFirstName(name: String?) = apply { firstName = name }
    fun setLastName(name: String?) = apply { lastName = name }
    fun setEmail(email: String?) = apply { this.email = email }
}
