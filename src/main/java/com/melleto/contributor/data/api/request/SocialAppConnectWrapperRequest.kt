/*
 * Pairs a payload of any type with a string that names the social app.
 */
package com.melleto.contributor.data.api.request

data class SocialAppConnectWrapperRequest(
    val socialConnectRequest: Any,
    val socialApp: String,
)
