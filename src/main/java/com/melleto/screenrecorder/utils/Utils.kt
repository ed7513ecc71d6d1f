/*
 * Helpers for the recording notification channel, the service action intents and the folder that
 * holds recordings. CompatFileObserver builds its watched folder from getRecordingFolderParent.
 */
package com.melleto.screenrecorder.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import com.melleto.screenrecorder.ScreenRecorderService
import java.io.File
import java.util.Objects

@RequiresApi(api = Build.VERSION_CODES.O)
fun createNotificationChannel(notificationChannelId: String, notificationChannelName: String, context: Context) {
    // IMPORTANCE_DEFAULT makes the channel's notifications audible but not heads-up.
    val channel = NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT)
    val manager = Objects.requireNonNull<Any>(context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
    manager.createNotificationChannel(channel)
}

fun generateScreenRecordServiceActionPendingIntent(context: Context, action: String): PendingIntent {
    val serviceIntent = Intent(context, ScreenRecorderService::class.java)
    serviceIntent.action = action
    // Request code 777 is shared, but intents with different actions stay distinct PendingIntents
    // because Intent equality includes the action.
    return PendingIntent.getService(context, 777, serviceIntent, PendingIntent.FLAG_IMMUTABLE)
}

fun getRecordingFolderParent(context: Context): File {
  // On Q and above this is a Movies subfolder of the app cache; below Q it is the external storage
  // root.
  return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
    File("${context.cacheDir}${File.separator}${Environment.DIRECTORY_MOVIES}")
  }else
    Environment.getExternalStorageDirectory()
}
