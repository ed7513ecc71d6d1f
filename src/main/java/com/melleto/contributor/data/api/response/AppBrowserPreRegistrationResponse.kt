/*
 * Gson-parsed pre-registration reply: the "rm_email" value plus a nullable VPN-setup flag.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class AppBrowserPreRegistrationResponse(
    @SerializedName("rm_email") val email: String?,
    @SerializedName("vpn_setup_required") val vpnSetupRequired: Boolean? = false
)
