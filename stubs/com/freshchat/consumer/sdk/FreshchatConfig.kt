// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatConfig (not served): takes the settings.
package com.freshchat.consumer.sdk

/**
 * This stub drops every argument; Freshchat's config keeps them.
 */
class FreshchatConfig(appId: String, appKey: String) {
    fun setDomain(domain: String) = apply {}
    fun setCameraCaptureEnabled(enabled: Boolean) = apply {}
    fun setGallerySelectionEnabled(enabled: Boolean) = apply {}
    fun setResponseExpectationEnabled(enabled: Boolean) = apply {}
    fun setTeamMemberInfoVisible(visible: Boolean) = apply {}
    fun setUserEventsTrackingEnabled(enabled: Boolean) = apply {}
}
