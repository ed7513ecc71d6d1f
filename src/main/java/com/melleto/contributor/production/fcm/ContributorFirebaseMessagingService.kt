/*
 * Routes each incoming push message and token refresh to the React Native side or to the system
 * tray. When the app is in the foreground, a message is only sent to JavaScript as an event.
 * Otherwise `extractPayloadData` flattens the payload, a `background` flag or missing permission
 * stops it, and in all other cases channels are created, the message is stored for later open
 * events and a notification is posted. `displayNotification` uses the same flattened payload for
 * its title, channel and launch extras.
 */
package com.melleto.contributor.production.fcm

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melleto.contributor.production.MainActivity
import com.melleto.contributor.production.R
import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter
import io.invertase.firebase.common.SharedUtils
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingSerializer
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingStoreHelper
import org.json.JSONObject

class ContributorFirebaseMessagingService : FirebaseMessagingService() {
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    // A message with neither data nor a notification part has nothing to show or forward.
    if (remoteMessage.data.isEmpty() && remoteMessage.notification == null) {
      return
    }

    // In the foreground no system notification is posted; JavaScript receives the message and
    // decides what to show.
    if (SharedUtils.isAppInForeground(this)) {
      emitForegroundMessage(remoteMessage)
      return
    }

    val payloadData = extractPayloadData(remoteMessage)
    // Only a value reading "true" in any letter case counts; "1" or "yes" are treated as false.
    val isBackground = payloadData["background"]?.toBoolean() ?: false
    if (isBackground) {
      Log.d(TAG, "Silent background message - processing data only, no notification display")
      return
    }

    if (!canPostNotifications()) {
      Log.w(TAG, "Skipping notification display: POST_NOTIFICATIONS not granted (but data processed)")
      return
    }

    // On Android O and later, a notification posted to a channel that does not exist is not shown,
    // so channels are created first.
    ensureChannels()
    // Storing comes before display, so the message can already be looked up by its id when the
    // user taps the notification.
    storeMessageForOpenEvents(remoteMessage)
    displayNotification(remoteMessage)
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    ReactNativeFirebaseEventEmitter.getSharedInstance().sendEvent(
      ReactNativeFirebaseMessagingSerializer.newTokenToTokenEvent(token)
    )
  }

  private fun emitForegroundMessage(remoteMessage: RemoteMessage) {
    val event = ReactNativeFirebaseMessagingSerializer.remoteMessageToEvent(remoteMessage, false)
    val eventEmitter = ReactNativeFirebaseEventEmitter.getSharedInstance()
    eventEmitter.sendEvent(event)
  }

  private fun storeMessageForOpenEvents(remoteMessage: RemoteMessage) {
    val messageId = remoteMessage.messageId
    if (messageId.isNullOrBlank()) {
      Log.w(TAG, "RemoteMessage has no messageId; open-event hydration may be unavailable")
      return
    }

    ReactNativeFirebaseMessagingStoreHelper.getInstance()
      .messagingStore
      .storeFirebaseMessage(remoteMessage)
  }

  private fun displayNotification(remoteMessage: RemoteMessage) {
    val payloadData = extractPayloadData(remoteMessage)
    val notification = remoteMessage.notification
    // The notification part is preferred, then the flattened payload, then a fixed fallback, so a
    // data-only message still gets a title.
    val title: String = notification?.title ?: payloadData["title"] ?: "New Notification"
    val body: String = notification?.body ?: payloadData["body"] ?: ""

    val notificationType = payloadData["notification_type"]
    // For example, notification_type "payment" goes to the alerts channel, while a missing or
    // unknown type goes to the default channel.
    val channelId = when (notificationType) {
      TYPE_PAYMENT, TYPE_QUALITY -> CHANNEL_ALERTS
      else -> CHANNEL_DEFAULT
    }

    val launchIntent = Intent(this, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
      remoteMessage.messageId?.let {
        putExtra("google.message_id", it)
        putExtra("message_id", it)
      }
      // Payload extras are added after the id extras, so a payload key named "message_id"
      // overwrites the value set above.
      for ((key, value) in payloadData) {
        putExtra(key, value)
      }
    }

    // The value serves as both the request code and the notification id, so a repeated messageId
    // replaces the earlier notification, while messages without an id get a time-based value.
    val requestCode = (remoteMessage.messageId ?: System.currentTimeMillis().toString()).hashCode()
    val pendingIntent =
      PendingIntent.getActivity(
        this,
        requestCode,
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )

    val builder =
      NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)

    NotificationManagerCompat.from(this).notify(requestCode, builder.build())
  }

  /**
   * Keys from a JSON string under "data" are merged into the top-level map and win on clashes. For
   * example, {"data":"{\"title\":\"Hi\",\"n\":3}"} adds title="Hi" and n="3". If parsing fails,
   * the top-level map is returned as it is.
   */
  private fun extractPayloadData(remoteMessage: RemoteMessage): Map<String, String> {
    val payloadData = remoteMessage.data.toMutableMap()

    val jsonPayloadString = payloadData["data"]
    if (jsonPayloadString.isNullOrBlank()) {
      return payloadData
    }

    try {
      val jsonObject = JSONObject(jsonPayloadString)
      val keys = jsonObject.keys()
      while (keys.hasNext()) {
        val key = keys.next()
        payloadData[key] = jsonObject.opt(key)?.toString().orEmpty()
      }
    } catch (e: Exception) {
      Log.w(TAG, "Failed to parse nested payload data", e)
    }

    return payloadData
  }

  private fun canPostNotifications(): Boolean {
    // Before Android 13, posting notifications needs no runtime permission.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      return true
    }
    return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
  }

  private fun ensureChannels() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }

    // Creating a channel whose id already exists does not change its importance, so calling this
    // for every message keeps settings the user has made.
    val manager = getSystemService(NotificationManager::class.java) ?: return

    val defaultChannel =
      NotificationChannel(CHANNEL_DEFAULT, "Default Notifications", NotificationManager.IMPORTANCE_HIGH)
        .apply { description = "General app notifications" }

    val alertsChannel =
      NotificationChannel(CHANNEL_ALERTS, "Important Alerts", NotificationManager.IMPORTANCE_HIGH)
        .apply { description = "Critical notifications that require immediate attention" }

    manager.createNotificationChannel(defaultChannel)
    manager.createNotificationChannel(alertsChannel)
  }

  companion object {
    private const val TAG = "ContributorFCMService"
    private const val CHANNEL_DEFAULT = "default"
    private const val CHANNEL_ALERTS = "alerts"
    private const val TYPE_PAYMENT = "payment"
    private const val TYPE_QUALITY = "quality"
  }
}
