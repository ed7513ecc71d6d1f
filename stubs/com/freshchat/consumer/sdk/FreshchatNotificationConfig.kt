// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatNotificationConfig (not served).
package com.freshchat.consumer.sdk

import android.net.Uri

class FreshchatNotificationConfig {
    /**
     * Values are ignored here; Freshchat's keep them.
     */
    fun setSmallIcon(icon: Int) = apply {}
    fun setNotificationSoundEnabled(enabled: Boolean) = apply {}
    fun setNotificationSound(uri: Uri) = apply {}
    fun setImportance(importance: Int) = apply {}
}
