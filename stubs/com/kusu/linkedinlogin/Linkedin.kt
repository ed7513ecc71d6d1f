// Stand-in for com.kusu.linkedinlogin.Linkedin (LinkedIn sign-in library, not served): LinkedIn's
// service is not reached, so initialising it sets nothing up.
package com.kusu.linkedinlogin

import android.content.Context

object Linkedin {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun initialize(context: Context, clientId: String, clientSecret: String, redirectUrl: String, state: String, scopes: List<String>) {}
}
