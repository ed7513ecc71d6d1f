/*
 * Carries a single survey partner type string and nothing else.
 */
package com.melleto.contributor.data.api.request

data class ExternalAppDetailsWrapperRequest(val surveyPartnerType: String)
