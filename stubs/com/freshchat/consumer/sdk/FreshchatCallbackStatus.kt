// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatCallbackStatus (not served).
package com.freshchat.consumer.sdk

enum class FreshchatCallbackStatus { STATUS_SUCCESS }
