// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatConfig (not served): holds the settings.
package com.freshchat.consumer.sdk

class FreshchatConfig(val appId: String, val appKey: String) {
    var domain: String? = null
    var cameraCaptureEnabled = false
    var gallerySelectionEnabled = false
    var responseExpectationEnabled = false
    var teamMemberInfoVisible = false
    var userEventsTrackingEnabled = false

    fun setDomain(domain: String) = apply { this.domain = domain }
    fun setCameraCaptureEnabled(enabled: Boolean) = apply { cameraCaptureEnabled = enabled }
    fun setGallerySelectionEnabled(enabled: Boolean) = apply { gallerySelectionEnabled = enabled }
    fun setResponseExpectationEnabled(enabled: Boolean) = apply { responseExpectationEnabled = enabled }
    fun setTeamMemberInfoVisible(visible: Boolean) = apply { teamMemberInfoVisible = visible }
    fun setUserEventsTrackingEnabled(enabled: Boolean) = apply { userEventsTrackingEnabled = enabled }
}
