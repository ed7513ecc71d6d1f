// Stand-in for com.kusu.linkedinlogin.Linkedin (LinkedIn sign-in library, not served): keeps the
// client settings it is initialised with; LinkedIn's service is not reached.
package com.kusu.linkedinlogin

import android.content.Context

object Linkedin {
    var clientId: String? = null
        private set
    var redirectUrl: String? = null
        private set
    var scopes: List<String> = emptyList()
        private set

    @JvmStatic
    fun initialize(context: Context, clientId: String, clientSecret: String, redirectUrl: String, state: String, scopes: List<String>) {
        this.clientId = clientId
        this.redirectUrl = redirectUrl
        this.scopes = scopes
    }
}
