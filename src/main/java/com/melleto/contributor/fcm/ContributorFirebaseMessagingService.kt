/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. Freshchat messages go
 * straight to Freshchat. Any other message, when the user can be notified, has its "data" entry
 * parsed into a UserNotification and is routed by type. Silent types trigger background work such
 * as qualification checks, targeting matches or feed refreshes. User-visible types post a system
 * notification, run any extra background action and may broadcast a feed refresh. A new token is
 * handed to AppsFlyer for uninstall tracking and to Freshchat for push registration.
 */
package com.melleto.contributor.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.appsflyer.AppsFlyerLib
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melleto.contributor.data.api.response.ProofOfProfile
import com.melleto.contributor.data.entity.UserNotification
import com.melleto.contributor.ext.sendLocalBroadCast
import com.melleto.contributor.ext.toObject
import com.melleto.contributor.ext.whenTrue
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.utils.AppUtils

import java.util.Random

import logging.Logger

class ContributorFirebaseMessagingService : FirebaseMessagingService() {

    private var firebaseToken: String? = ""
    private val notificationChannelId = "contributorNotificationChannel"


    override fun onCreate() {
        super.onCreate()
        Logger.log("FirebaseToken ContributorFirebaseMessagingService onCreate Method")
        // Fetches the current instance token asynchronously and stores it only when the task
        // succeeds, so firebaseToken keeps its previous value on failure.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result?.token
                    firebaseToken = token
                }
            }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.d("Received Remote Message ${remoteMessage.data}")

        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(this, remoteMessage)
        } else {
            AppUtils.canUserBeNotified().whenTrue {
                // The safe cast yields null when the payload is missing or does not convert to a
                // UserNotification, and in that case the message is dropped.
                val userNotificationData = remoteMessage.data["data"]
                    ?.toObject(UserNotification::class.java) as? UserNotification

                if (userNotificationData != null) {
                    // The silent check runs first, so a payload valid as both kinds is handled
                    // only as silent. A payload valid as neither is ignored.
                    when {
                        userNotificationData.isValidSilentNotification -> {
                            handleSilentNotification(userNotificationData)
                        }
                        userNotificationData.isValidUserVisibleNotification -> {
                            showNotification(userNotificationData)
                            AppUtils.performAdditionalBackgroundActionIfRequired(
                                userNotificationData,
                            )
                            refreshFeedIfNeeded(userNotificationData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards each refreshed token to AppsFlyer and Freshchat so both keep delivering to this
     * device.
     */
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, refreshedToken)
        registerFreshchatToken(refreshedToken)
        Logger.log("FirebaseToken ContributorFirebaseMessagingService onNewToken :$refreshedToken")
    }

    private fun showNotification(userNotificationData: UserNotification) {

        // The same random code serves as the notification ID and the PendingIntent request code,
        // so each call posts a separate notification unless two codes happen to coincide.
        val notificationRequestCode = generateRequestCode()

        Logger.log("User Visible Notification Created --> ${userNotificationData.notificationType} With Id $notificationRequestCode")

        val notificationBuilder = buildNotification(
            userNotificationData,
            notificationRequestCode,
            notificationChannelId,
        )

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. Creating a channel with an existing ID
        // does not reset the importance or other settings the user has already changed, so running
        // this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelId,
                getString(
                    R.string.formatter_app_default_notification_channel,
                    getString(R.string.app_name),
                ),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                setShowBadge(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(notificationRequestCode, notificationBuilder.build())
    }

    private fun buildNotification(
        userNotificationData: UserNotification,
        notificationRequestCode: Int,
        channelId: String,
    ): NotificationCompat.Builder {

        val contentIntent = buildContentIntent(
            notificationRequestCode,
            userNotificationData,
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The sound, defaults and priority set here govern devices below API 26. On newer devices
        // the channel's high importance decides how the notification alerts.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(AppUtils.getNotificationColor())
            .setContentTitle(userNotificationData.title)
            .setContentText(userNotificationData.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(userNotificationData.body))
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSound(defaultSoundUri)

        // Types with no target screen get no content intent, so tapping the notification opens
        // nothing.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }
        return builder
    }

    /**
     * Maps the notification type to an activity class name. For example, "offer" opens JobActivity
     * with the offer ID, and "quality" opens TransactionDetailsActivity with the transaction ID.
     * "payment", "data-job-disqualified" and "data-job-completed" open HomeActivity. Any other
     * type returns null.
     */
    private fun buildContentIntent(
        notificationRequestCode: Int,
        userNotificationData: UserNotification,
    ): PendingIntent? {
        // Only these notification types open a screen when tapped
        val contentClass = when (userNotificationData.notificationType) {
            "offer" -> "com.melleto.contributor.ui.feature.home.feed.job.JobActivity"
            "payment",
            "data-job-disqualified",
            "data-job-completed",
            -> HomeActivity::class.java.name
            "quality" -> "com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity"
            else -> null
        }

        val contentIntent = contentClass?.let {
            Intent().setClassName(this, it).apply {
                // CLEAR_TOP removes any activities above an existing instance of the target, so
                // the user is not left with a stack of duplicates.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION", true)
                putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", userNotificationData.notificationType)
                val bundleId = userNotificationData.notificationType

                // Only "offer" and "quality" carry an ID extra. The HomeActivity types pass only
                // the opened-from-notification flag and the type.
                when (bundleId) {
                    "offer" ->
                        putExtra("EXTRA_ARGUMENTS_OFFEER_ID", userNotificationData.offerId)
                    "quality" ->
                        putExtra("EXTRA_ARGUMENTS_ID", userNotificationData.transactionId)
                }
            }
        }

        return contentIntent?.let {
            // Intent extras do not count when Android matches PendingIntents, so the distinct
            // request code keeps one notification's intent from replacing another's.
            PendingIntent.getActivity(
                this,
                notificationRequestCode,
                contentIntent,
                PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }

    /**
     * Packs the whole notification as a Parcelable under EXTRA_ARGUMENTS_DATA for receivers of the
     * REFRESH_FEED broadcast.
     */
    private fun createExtrasBundle(userNotificationData: UserNotification): Bundle {
        return Bundle().apply {
            putParcelable("EXTRA_ARGUMENTS_DATA", userNotificationData)
        }
    }

    private fun generateRequestCode(): Int {
        val random = Random()
        // nextInt(8999) returns 0 to 8998, so codes range from 1000 to 9998.
        return random.nextInt(8999) + 1000
    }

    private fun handleSilentNotification(userNotificationData: UserNotification) {

        // Silent types not listed here are ignored without any action.
        when (userNotificationData.notificationType) {
            "check_for_pending_qualifications" -> {
                AppUtils.checkForPendingQualifications(
                    applicationContext,
                    "bg-notification-pending",
                )
            }
            "proof_of_profile" -> {
                // The non-null assertions in the ProofOfProfile constructor rely on this check
                // covering all four fields. The single-item list is matched as a
                // background-pending source.
                if (userNotificationData.containsValidProofOfProfileTargeting()) {
                    AppUtils.matchTargeting(
                        applicationContext,
                        arrayListOf(
                            ProofOfProfile(
                                userNotificationData.sampleRequestId!!,
                                userNotificationData.sampleRequestTargeting!!,
                                userNotificationData.sampleRequestCallbackURL!!,
                                userNotificationData.proofOfProfileVersion!!,
                                emptyList(),
                            ),
                        ),
                        "bg-notification-pending",
                    )
                }
            }
            "data-job-closed" -> {
                // A closed data job, when sent as silent, refreshes the feed and then runs the
                // same extra background action that user-visible messages get.
                sendLocalBroadCast(
                    "REFRESH_FEED",
                    createExtrasBundle(userNotificationData),
                )
                AppUtils.performAdditionalBackgroundActionIfRequired(
                    userNotificationData,
                )
            }
        }
    }

    private fun refreshFeedIfNeeded(userNotificationData: UserNotification) {
        // Sends a feed refresh only for feed-related types. "data-job-closed" appears here too, so
        // it refreshes the feed whether it arrives as silent or as visible.
        when (userNotificationData.notificationType) {
            "offer",
            "data-job-completed",
            "data-job-disqualified",
            "data-job-closed",
            -> {
                sendLocalBroadCast(
                    "REFRESH_FEED",
                    createExtrasBundle(userNotificationData),
                )
            }
        }
    }

    fun registerFreshchatToken(refreshedToken: String){
        Freshchat.getInstance(this).setPushRegistrationToken(refreshedToken)
    }
}
