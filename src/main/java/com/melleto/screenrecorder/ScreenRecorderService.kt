/*
 * Runs a foreground Android service that records the screen into a video file, driven by intents
 * with START_RECORDING, STOP_RECORDING and CANCEL_RECORDING actions. A start reads settings and
 * notification options from intent extras, shows the foreground notification, prepares a
 * MediaRecorder that writes to a temp file in app storage, obtains a MediaProjection and mirrors
 * the screen into the recorder's surface through a virtual display. Stop and cancel both reach
 * releaseResources, whose projection stop fires projectionCallback.onStop; that callback copies
 * the temp file to the recording folder unless the cancel flag is set, then stops the service.
 * Errors are logged and, when the intent carries a ResultReceiver, sent back as stack traces.
 */
package com.melleto.screenrecorder

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.util.DisplayMetrics
import android.util.Log
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.melleto.screenrecorder.entity.ScreenRecordingInfo
import com.melleto.screenrecorder.entity.ScreenRecordingNotification
import com.melleto.screenrecorder.entity.ServiceState
import com.melleto.screenrecorder.entity.setServiceState
import com.melleto.screenrecorder.ext.getRecordingFolder
import com.melleto.screenrecorder.utils.ScreenRecordingNotificationBuilder
import com.melleto.screenrecorder.utils.generateScreenRecordServiceActionPendingIntent
import kotlinx.coroutines.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import logging.logDebug
import logging.logError
import logging.logInfo

class ScreenRecorderService : Service(), CoroutineScope {

  private var mMediaProjection: MediaProjection? = null
  private var mVirtualDisplay: VirtualDisplay? = null
  private var mResultData: Intent? = null
  /**
   * Result code and data from the user's screen-capture consent, taken from ScreenRecordingInfo;
   * getMediaProjection needs both.
   */
  private var mResultCode: Int = -1

  //Screen Recording Attributes
  private var mMediaRecorder: MediaRecorder? = null
  /**
   * These -1 values are placeholders; initializeAttributes assigns each of them, falling back to
   * defaults, before the recorder is built.
   */
  private var mVideoEncodingBitRate: Int = -1
  private var mVideoFrameRate: Int = -1
  private var mVideoEncoderAsInt: Int = -1
  private var mOutputFormatAsInt: Int = -1

  //Notification Attributes
  private lateinit var appName: String
  private lateinit var mNotificationChannelName: String
  private lateinit var mNotificationChannelId: String
  @ColorRes
  private var mNotificationColor: Int = R.color.color_gray
  @DrawableRes
  private var mNotificationIcon: Int = -1
  @DrawableRes
  private var mNotificationStopActionIcon: Int = -1
  private var mNotificationCancelActionIcon: Int = -1
  private lateinit var mNotificationTitle: String
  private var mNotificationSubTitle: String? = null
  private lateinit var mNotificationStopActionText: String
  private lateinit var mNotificationCancelActionText: String

  //Screen-Size and Folders Attributes
  private var mScreenHeight: Int = 800
  /**
   * Replaced by initializeAttributes, which falls back to 120 for each side when no recording info
   * is given.
   */
  private var mScreenWidth: Int = 480
  private var mScreenDensity: Int = -1
  private var mScreenRefreshRate: Int = -1
  private var mScreenOrientationHint: Int = -1
  private var mFilePath: String? = null
  private var mFileName: String? = null
  private var mFileExtension: String? = null

  //Executor & Other Parameters
  private val job = Job()
  /**
   * Reads the coroutineContext getter during construction, so job must be declared above this line
   * or the getter would see it uninitialized.
   */
  private val coroutineScope = CoroutineScope(coroutineContext)
  private lateinit var serviceContext: Context
  /**
   * Job plus Dispatchers.Main, so every coroutine launched here runs on the main thread.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  //Files
  private var tempFileToRecord: File? = null
  /**
   * Destination in the recording folder, created as an empty file at start and filled only by
   * copyToExternalDirectory.
   */
  private var tempFileToOutput: File? = null

  /**
   * Set only by the CANCEL_RECORDING action; onStop reads it to skip saving.
   */
  private var cancelActionHandler: String? = null

  private val projectionCallback = object : MediaProjection.Callback() {

    override fun onStop() {
      "Got onStop() in projection callback".logInfo()
      // Runs on the main-thread scope; stopForeground(true) also removes the notification before
      // the service stops itself.
      coroutineScope.launch {
        releaseResources()

        if (!cancelRecordingFlagPresent()) {
          "Projection Stopped --> Saving File To Readable Directory".logDebug()
          saveFileToExternalDirectory()
        }
        stopForeground(true)
        stopSelf()
      }
    }
  }

  private fun cancelRecording() {
    // With no temp file, the method returns at once and does not release anything.
    val fileToRecord = tempFileToRecord ?: return
    try {
      fileToRecord.let {
        // The temp file is deleted before the recorder is stopped in the finally block.
        it.delete()
        tempFileToRecord = null
      }
    } catch (e: Exception) {
      "Unable to complete delete operation ${Log.getStackTraceString(e)}".logDebug()
    } finally {
      releaseResources()
    }
  }

  internal fun cancelRecordingFlagPresent(): Boolean =
      cancelActionHandler?.let {
        // True only for the exact string set by the cancel action; a null handler yields false.
        return@let it == "CANCEL_RECORDING"
      } ?: false

  internal fun copyToExternalDirectory(): Boolean {
    // Recreates the folder and an empty destination file if they were removed after start;
    // mFilePath!! needs initializeAttributes to have run.
    if (tempFileToOutput?.exists() != true) {
      getRecordingFolder(serviceContext, mFilePath!!).mkdirs()
      tempFileToOutput?.createNewFile()
    }
    var source: FileChannel? = null
    var destination: FileChannel? = null
    try {
      destination = FileOutputStream(tempFileToOutput).channel
      source = FileInputStream(tempFileToRecord).channel
      // Copies from position 0 for the full source size, so the whole recording moves in one call;
      // FileOutputStream has already truncated any old destination content.
      source.transferTo(0, source.size(), destination)
      source?.close()
      // The temp recording is deleted only after the copy succeeded.
      tempFileToRecord?.delete()
      return true
    } catch (e: Exception) {
      "Unable to copy recording ${Log.getStackTraceString(e)}".logError()
      return false
    } finally {
      destination?.close()
      source?.close()
    }
  }

  private suspend fun deleteFileFromExternalDirectory(): Boolean {
    val flag: Boolean
    // Storage permissions are checked only from API 23 through 28; a missing one returns false
    // without deleting.
    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.P) {
      if (serviceContext.applicationContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || serviceContext.applicationContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return false
      } else {
        flag = deleteFileFromExternalDirectoryContextWrapped()
      }
    } else {
      flag = deleteFileFromExternalDirectoryContextWrapped()
    }
    return flag
  }

  // The work runs on the IO dispatcher; the returned value is its result.
  private suspend fun deleteFileFromExternalDirectoryContextWrapped(): Boolean {
    var flag = false
    withContext(Dispatchers.IO) {
      val value = async { deleteTempOutputFile() }
      flag = value.await()
    }
    return flag
  }

  internal fun deleteTempOutputFile(): Boolean =
      tempFileToOutput?.let {
        // Returns false both when the field is null and when the file is already gone, so false
        // does not mean a delete failed.
        return@let it.exists().let {
          if (it) {
            return@let tempFileToOutput?.delete() ?: false
          } else {
            return@let false
          }
        }
      } ?: false

  private fun handleMediaExceptions(intent: Intent?, e: Exception) {
    "Media Exception :$e".logError()
    // With a null intent only the log line is written.
    intent?.let { it ->
      sendResultEvent("KEY_ERROR", Log.getStackTraceString(e), it)
    }
  }

  private fun initMediaProjection(intent: Intent?) {
    try {
      // Without result data the projection stays null, no callback is registered and no virtual
      // display is created later.
      mMediaProjection = mResultData?.let {
        (getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).getMediaProjection(mResultCode, it)
      }
      mMediaProjection?.registerCallback(projectionCallback, null)
    } catch (e: Exception) {
      handleMediaExceptions(intent, e)
    }
  }

  private fun initializeAttributes(intent: Intent?) {

    // Every value falls back to a default when the extra or one of its fields is absent.
    val screenRecordingInfo = intent?.getParcelableExtra<ScreenRecordingInfo>("SCREEN_RECORDING_INFO")

    mResultCode = screenRecordingInfo?.mediaProjectionRequestResultCode ?: 0
    mResultData = screenRecordingInfo?.mediaProjectRequestResultIntent
    mVideoEncoderAsInt = screenRecordingInfo?.videoEncoderAsInt ?: MediaRecorder.VideoEncoder.VP8
    appName = screenRecordingInfo?.appName ?: serviceContext.resources.getString(R.string.default_app_name)

    // The fallback is 1 * 1000 * 1000 = 1,000,000 bits per second.
    mVideoEncodingBitRate = screenRecordingInfo?.videoEncodingBitRate ?: 1 * 1000 * 1000
    mVideoFrameRate = screenRecordingInfo?.videoFrameRate ?: 12
    mScreenRefreshRate = screenRecordingInfo?.screenRefreshRate ?: 12
    mOutputFormatAsInt = screenRecordingInfo?.videoOutputFormat ?: MediaRecorder.OutputFormat.WEBM

    //Screen Attributes
    mScreenWidth = screenRecordingInfo?.screenWidth ?: 120
    mScreenHeight = screenRecordingInfo?.screenHeight ?: 120
    mScreenDensity = screenRecordingInfo?.screenDensity ?: DisplayMetrics.DENSITY_DEFAULT
    mScreenOrientationHint = screenRecordingInfo?.orientation ?: Configuration.ORIENTATION_PORTRAIT

    //Folder & File Attributes
    mFilePath = screenRecordingInfo?.folderName ?: serviceContext.resources.getString(R.string.dir_screen_recording)
    // The fallback name is a timestamp: year, month, day, underscore, hours, minutes, seconds and
    // the AM/PM marker; Locale.US fixes the marker text.
    mFileName = screenRecordingInfo?.fileName ?: SimpleDateFormat("yyyyMMdd_HHmmssaa", Locale.US).format(Date())
    mFileExtension = screenRecordingInfo?.fileExtension ?: "webm"
  }

  private fun initializeMediaRecorder(intent: Intent?) {

    try {
      mMediaRecorder = MediaRecorder()
      mMediaRecorder?.let {

        // MediaRecorder needs this order: source, then output format, then encoder, rate and size,
        // then output file, then prepare; another order throws IllegalStateException.
        it.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        it.setOutputFormat(mOutputFormatAsInt)
        // The frame rate given to the recorder comes from mVideoFrameRate.
        it.setVideoFrameRate(mVideoFrameRate)
        it.setVideoEncoder(mVideoEncoderAsInt)

        it.setVideoEncodingBitRate(mVideoEncodingBitRate)
        it.setVideoSize(mScreenWidth, mScreenHeight)

        // Example: folder "Clips", name "demo", extension "webm" gives
        // filesDir/Clips_Temp/demo.webm for recording and demo.webm inside the recording folder
        // for output.
        val tempFile = File(serviceContext.filesDir, mFilePath + "_Temp").run {
          mkdirs()
          return@run File("$this${File.separator}$mFileName" + ".$mFileExtension")
        }

        if (tempFile.exists().not()) {
          tempFile.createNewFile()
        }

        val recordingFolder = getRecordingFolder(serviceContext, mFilePath!!)
        recordingFolder.mkdirs()
        tempFileToOutput = File("$recordingFolder${File.separator}$mFileName" + ".$mFileExtension")
        if (tempFileToOutput?.exists()?.not() == true) {
          tempFileToOutput?.createNewFile()
        }
        tempFileToRecord = tempFile

        it.setOutputFile(tempFile.path)
        // Must succeed before initializeVirtualDisplay reads the recorder's surface.
        it.prepare()
      }
    } catch (e: Exception) {
      handleMediaExceptions(intent, e)
    }

  }

  private fun initializeNotificationAttributes(intent: Intent?) {

    val notificationExtras = intent?.getParcelableExtra<ScreenRecordingNotification>("SCREEN_RECORDING_NOTIFICATION")

    mNotificationColor = notificationExtras?.notificationColor ?: R.color.color_gray

    mNotificationChannelId = notificationExtras?.notificationChannelId
        ?: serviceContext.resources.getString(R.string.notification_channel_id, appName)

    mNotificationChannelName = notificationExtras?.notificationChannelName
        ?: serviceContext.resources.getString(R.string.notification_channel_name, appName)

    mNotificationIcon = if (notificationExtras?.notificationIconResource == -1) {
      R.drawable.ic_videocam_white_32dp
    } else {
      notificationExtras?.notificationIconResource!!
    }

    // From here the extras object must be present; the non-null assertion throws otherwise.
    mNotificationTitle = notificationExtras!!.notificationTitleText
    mNotificationSubTitle = notificationExtras.notificationSubTitleText

    mNotificationStopActionIcon = if (notificationExtras.notificationStopActionResource == -1) {
      R.drawable.ic_stop_white_32dp
    } else {
      notificationExtras.notificationStopActionResource
    }

    mNotificationStopActionText = notificationExtras.notificationStopActionText

    mNotificationCancelActionIcon = if (notificationExtras.notificationCancelActionResource == -1) {
      R.drawable.ic_cancel_white_32dp
    } else {
      notificationExtras.notificationCancelActionResource
    }

    mNotificationCancelActionText = notificationExtras.notificationCancelActionText

  }

  private fun initializeVirtualDisplay(intent: Intent?) {
    try {
      // The display uses the recorder's width and height so frames match the video size;
      // AUTO_MIRROR makes it mirror the default display into the recorder's surface.
      mVirtualDisplay = mMediaProjection?.createVirtualDisplay(serviceContext.getString(R.string.default_display_name, appName),
          mScreenWidth, mScreenHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder?.surface, null, null)
    } catch (e: Exception) {
      handleMediaExceptions(intent, e)
    }
  }

  /**
   * Each field is set to null once released. A second call, such as the one from the projection's
   * onStop after this method stops the projection, finds nothing to release. One try covers all
   * three steps; a failed recorder stop is caught on its own so the later steps still run.
   */
  internal fun releaseResources() {
    try {
      // The display is released first so it stops drawing into the surface before the recorder is
      // stopped and released.
      mVirtualDisplay?.let {
        it.release()
        mVirtualDisplay = null
      }

      mMediaRecorder?.let {
        try {
          it.stop()
        } catch (e: RuntimeException) {
          "Unable to stop Media Recorder $e".logError()
        }
        // Reset and release run even after a failed stop, so the recorder is always freed and
        // nulled.
        it.reset()
        it.setOnErrorListener(null)
        it.release()
        mMediaRecorder = null
      }

      mMediaProjection?.let {
        it.stop()
        mMediaProjection = null
      }

    } catch (e: Exception) {
      "Unable to close media classes $e".logError()
    }
  }

  internal suspend fun saveFileToExternalDirectory(): Boolean {
    val flag: Boolean
    // Saving requires both storage permissions on API 23 and above; without them it returns false
    // and the temp file stays in place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (serviceContext.applicationContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || serviceContext.applicationContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return false
      } else {
        flag = saveToExternalDirectoryContextWrapped()
      }
    } else {
      flag = saveToExternalDirectoryContextWrapped()
    }
    return flag
  }

  // The work runs on the IO dispatcher; the returned value is its result.
  private suspend fun saveToExternalDirectoryContextWrapped(): Boolean {
    var flag = false
    withContext(Dispatchers.IO) {
      val value = async { copyToExternalDirectory() }
      flag = value.await()
    }
    return flag
  }

  private fun sendResultEvent(key: String, value: String, intent: Intent?) {
    // The receiver comes from the "BUNDLED_LISTENER" extra; without it nothing is sent. Errors are
    // also sent with RESULT_OK, so callers must tell them apart by key.
    intent?.getParcelableExtra<ResultReceiver>("BUNDLED_LISTENER")?.let { receiver ->
      Bundle().let {
        it.putString(key, value)
        receiver.send(Activity.RESULT_OK, it)
      }
    }
  }

  private fun startRecording(intent: Intent?) {
    try {
      // A null recorder makes this a no-op, and the state is still set to STARTED.
      mMediaRecorder?.start()
    } catch (e: Exception) {
      "Unable to start Media Recorder".logError()
      intent?.let {
        sendResultEvent("KEY_ERROR", Log.getStackTraceString(e), it)
        // The early return sits inside let, so it applies only when an intent is present.
        return
      }
    }
    setServiceState(this, ServiceState.STARTED)
  }

  /**
   * Binding is not supported; the service is used only through start intents.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    // Assigned here so the lateinit field is ready before any onStartCommand call.
    serviceContext = this
  }

  override fun onDestroy() {
    "On Destroy Called".logDebug()
    super.onDestroy()
    // Fields already nulled by an earlier release make this call do nothing.
    releaseResources()
    setServiceState(this, ServiceState.STOPPED)
  }

  /**
   * The order under START_RECORDING matters. The foreground notification comes right after reading the attributes, since recent
   * Android versions need a running foreground service before a media projection is obtained. The
   * recorder must be prepared before its surface exists, and the projection must exist before the
   * virtual display can mirror into that surface.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    "On Start Command Called with intent $intent".logDebug()
    when (intent?.action) {
      "START_RECORDING" -> {
        initializeAttributes(intent)
        initializeNotificationAttributes(intent)
        // The two actions send intents back to this service with the STOP_RECORDING and
        // CANCEL_RECORDING actions.
        listOf(
            NotificationCompat.Action(mNotificationStopActionIcon, mNotificationStopActionText,
                generateScreenRecordServiceActionPendingIntent(this, "STOP_RECORDING")),
            NotificationCompat.Action(mNotificationCancelActionIcon, mNotificationCancelActionText,
                generateScreenRecordServiceActionPendingIntent(this, "CANCEL_RECORDING"))
        ).let {
          ScreenRecordingNotificationBuilder(
              serviceContext, mNotificationChannelId, mNotificationChannelName
          ).run {
            // Notification id 777 identifies the foreground notification.
            startForeground(777, setTitle(mNotificationTitle)
                .setSubTitle(mNotificationSubTitle)
                .setColor(mNotificationColor)
                .setIcon(mNotificationIcon)
                .setNotificationActions(it)
                .build())
          }
        }

        initializeMediaRecorder(intent)
        initMediaProjection(intent)
        initializeVirtualDisplay(intent)
        startRecording(intent)
      }

      "STOP_RECORDING" -> {
        // Only releases resources here; saving the file and stopping the service happen in
        // projectionCallback.onStop once the projection stops.
        coroutineScope.launch {
          releaseResources()
        }
      }

      "CANCEL_RECORDING" -> {
        // Set before the coroutine launches so onStop, fired later through releaseResources, sees
        // the flag and skips saving.
        cancelActionHandler = "CANCEL_RECORDING"
        coroutineScope.launch {
          // The external output file is deleted first, then cancelRecording deletes the temp file
          // and releases the recorder and projection.
          deleteFileFromExternalDirectory()
          cancelRecording()
        }
      }

    }
    // START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
    // killed.
    return START_NOT_STICKY
  }
}
