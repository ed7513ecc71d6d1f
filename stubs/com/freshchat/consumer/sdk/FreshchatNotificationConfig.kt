// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatNotificationConfig (not served).
package com.freshchat.consumer.sdk

import android.net.Uri

class FreshchatNotificationConfig {
    var smallIcon = 0
    var soundEnabled = false
    var sound: Uri? = null
    var importance = 0

    fun setSmallIcon(icon: Int) = apply { smallIcon = icon }
    fun setNotificationSoundEnabled(enabled: Boolean) = apply { soundEnabled = enabled }
    fun setNotificationSound(uri: Uri) = apply { sound = uri }
    fun setImportance(importance: Int) = apply { this.importance = importance }
}
