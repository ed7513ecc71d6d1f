package com.melleto.screenrecorder.utils

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.melleto.screenrecorder.R

/**
 * Fluent builder; each setter returns this, and build() may be called repeatedly.
 */
class ScreenRecordingNotificationBuilder
/**
 * This parameterized Constructor intializes the basic Options needed for most of the NotificationBuilder
 *
 * @param context                  The Context for giving Us necessary Functionality to make Notification
 * @param notificationChannelId    The ChannelID for unique Notification Channel Creation
 * @param notificationChannelName  The Name for Notification Channel Creation
 */
    (val context: Context, private val notificationChannelId: String, var notificationChannelName: String) {


  private var notificationTitle: String = context.getString(R.string.title_screen_capture, context.resources.getString(R.string.default_app_name))
  private var notificationSubTitle: String? = null
  @DrawableRes
  private var notificationSmallIcon: Int = R.drawable.ic_videocam_white_32dp
  @DrawableRes
  private var notificationStopActionIcon: Int = R.drawable.ic_stop_white_32dp
  private var notificationStopActionText: String = context.getString(R.string.action_stop_screen_capture)
  @DrawableRes
  private var notificationCancelActionIcon: Int = R.drawable.ic_cancel_white_32dp
  private var notificationCancelActionText: String = context.resources.getString(R.string.action_cancel_screen_capture)
  private var notificationContentIntent: PendingIntent? = null
  private var notificationActions: List<NotificationCompat.Action>? = null
  private var notificationOnGoingTrue = true
  private var notificationAlertOnlyOnce:Boolean = true

  @ColorRes
  private var notificationColor: Int = R.color.color_gray


  /**
   * Final Build Method for Notification plus Notification Channel Creation on API 26 and above
   * @return           The Complete Notification with Options into it for Working
   */
  fun build(): Notification {

    // Runs on every build; creating a channel whose ID already exists is allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(notificationChannelId, notificationChannelName, context)

    val mBuilder = NotificationCompat.Builder(context, notificationChannelId)
    mBuilder.setContentTitle(notificationTitle)
    // If the subtitle was entered then only add the line below
    if (notificationSubTitle != null) {
      mBuilder.setContentText(notificationSubTitle)
    }
    mBuilder.setSmallIcon(notificationSmallIcon)
    // notificationColor holds a resource ID, resolved to an ARGB value here.
    mBuilder.setColor(ContextCompat.getColor(context, notificationColor))
    // Defaults to true, so rebuilding and reposting the notification does not sound or vibrate
    // again.
    mBuilder.setOnlyAlertOnce(notificationAlertOnlyOnce)

    // Ongoing notifications cannot be swiped away; otherwise the notification is dismissed when
    // tapped.
    if (notificationOnGoingTrue) {
      mBuilder.setOngoing(true)
    }else {
      mBuilder.setOngoing(false)
      mBuilder.setAutoCancel(true)
    }


    //If actions is set
    if (notificationActions != null) {
      for (notificationAction in notificationActions!!) mBuilder.addAction(notificationAction)
    }

    //If Pending Intent is set
    if (notificationContentIntent != null) {
      mBuilder.setContentIntent(notificationContentIntent)
    }

    return mBuilder.build()
  }

  fun setColor(@ColorRes colorResource: Int): ScreenRecordingNotificationBuilder {
    if (context == null) throw IllegalArgumentException("Please ensure context is set before setting any other attribute")
    // A resolved value of -1 is ARGB 0xFFFFFFFF, so opaque white is rejected; an unknown ID makes
    // getColor throw.
    if ((colorResource == -1) || (ContextCompat.getColor(context, colorResource) == -1)) throw java.lang.IllegalArgumentException("Illegal Resource Choses")

    this.notificationColor = colorResource
    return this
  }

  fun setIcon(@DrawableRes notificationIconResource: Int): ScreenRecordingNotificationBuilder {
    if (context == null) throw java.lang.IllegalArgumentException("Please ensure context is set before setting any other attribute")
    // An unknown drawable ID is rejected before it reaches the notification.
    if ((notificationIconResource == -1) || (ContextCompat.getDrawable(context, notificationIconResource) == null)) throw java.lang.IllegalArgumentException("Illegal Resource Choses")
    this.notificationSmallIcon = notificationIconResource
    return this
  }


  /**
   * Setter Method for Notification Actions to associate with
   *
   * @param actions  The List of Notification Actions to Associate
   * @return
   * ScreenRecordingNotificationBuilder  The Notification Builder Object
   */
  fun setNotificationActions(actions: List<NotificationCompat.Action>?): ScreenRecordingNotificationBuilder {
    // Passing null clears the actions; they are added in list order.
    this.notificationActions = actions
    return this
  }

  /**
   * Setter Method for PendingIntent to associate with
   *
   * @param notificationPendingIntent  The PendingIntent to associate with the Notification
   * @return
   * ScreenRecordingNotificationBuilder  The Notification Builder Object
   */
  fun setPendingIntent(notificationPendingIntent: PendingIntent?): ScreenRecordingNotificationBuilder {
    // Null is ignored, so an intent once set cannot be cleared through this method.
    if (notificationPendingIntent != null) {
      this.notificationContentIntent = notificationPendingIntent
    }
    return this
  }

  /**
   * Setter Method for Subtitle of the Notification
   *
   * @param subTitle  The Notification's Subtitle to Associate
   * @return
   * ScreenRecordingNotificationBuilder  The Notification Builder Object
   */
  fun setSubTitle(subTitle: String?): ScreenRecordingNotificationBuilder {
    // Null is ignored, so a subtitle once set cannot be cleared through this method.
    if (subTitle != null) {
      this.notificationSubTitle = subTitle
    }
    return this
  }

  /**
   * Setter Method for Title of the Notification
   *
   * @param title  The Title of the Notification to Associate
   * @return
   * ScreenRecordingNotificationBuilder  The Notification Builder Object
   */
  fun setTitle(title: String): ScreenRecordingNotificationBuilder {
    // Empty or whitespace-only titles throw; the default title stays unchanged.
    if (title.isNotEmpty() and (title.isNotBlank())) {
      this.notificationTitle = title
    } else {
      throw java.lang.IllegalArgumentException("Illegal Notification Subtitle Text")
    }


    return this
  }

}
