/*
 * Pairs an untyped connect request object with a survey partner type string.
 */
package com.melleto.contributor.data.api.request

data class ExternalAppConnectWrapperRequest(val externalConnectRequest: Any, val surveyPartnerType: String)
