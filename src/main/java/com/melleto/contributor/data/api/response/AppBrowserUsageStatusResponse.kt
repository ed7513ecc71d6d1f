/*
 * Reports a user's browser setup progress from the server: which setup steps are done, and the
 * page URLs to show for them.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields reflectively without running Kotlin's null checks, so a missing key still
 * leaves a string null or a flag false.
 */
data class AppBrowserUsageStatusResponse(
    @SerializedName("user_id") val userId: Int,
    @SerializedName("preregistration_completed") val preregistrationCompleted: Boolean,
    @SerializedName("terms_accepted") val termsAccepted: Boolean,
    @SerializedName("vpn_installed") val vpnInstalled: Boolean,
    @SerializedName("vpn_certificate_installed") val vpnCertificateInstalled: Boolean,
    @SerializedName("accessibility_permission_enabled") val accessibilityPermissionEnabled: Boolean,
    @SerializedName("terms_url") val termsUrl: String,
    @SerializedName("accessibility_url") val accessibilityUrl: String,
    @SerializedName("intro_url") val introUrl: String,
    @SerializedName("setup_complete_url") val setupCompleteUrl: String
)
