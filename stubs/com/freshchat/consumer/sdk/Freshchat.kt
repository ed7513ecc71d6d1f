// Stand-in for the Freshchat SDK's com.freshchat.consumer.sdk.Freshchat (chat support; not served):
// keeps the user locally; no chat service is reached.
package com.freshchat.consumer.sdk

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

class Freshchat private constructor(context: Context) {
    private var currentUser = FreshchatUser()

    fun interface UnreadCountCallback {
        fun onResult(status: FreshchatCallbackStatus, unreadCount: Int)
    }

    fun init(config: FreshchatConfig) {}

    fun setNotificationConfig(config: FreshchatNotificationConfig) {}

    /** No chat service here: no message is ever unread. */
    fun getUnreadCountAsync(callback: UnreadCountCallback) = callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, 0)

    val user: FreshchatUser get() = currentUser

    fun setUser(user: FreshchatUser): Freshchat = apply { currentUser = user }

    fun setPushRegistrationToken(token: String) {}

    companion object {
        private var instance: Freshchat? = null

        @JvmStatic
        fun getInstance(context: Context): Freshchat =
            instance ?: Freshchat(context.applicationContext ?: context).also { instance = it }

        /** Freshchat pushes carry "source" = "freshchat_user" in their data. */
        @JvmStatic
        fun isFreshchatNotification(message: RemoteMessage): Boolean = message.data["source"] == "freshchat_user"

        @JvmStatic
        fun handleFcmMessage(context: Context, message: RemoteMessage) {}

        /** Opens the support chat: nothing to open, as there is no chat service here. */
        @JvmStatic
        fun showConversations(context: Context) {}
    }
}
