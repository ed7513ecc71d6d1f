/*
 * Configures and drives screen recording by sending action intents to ScreenRecorderService and
 * reporting the outcome to a ScreenRecorderListener. The Builder reads the default display when it
 * is created and fills in capture size, density, frame rate, bit rate, codec, file naming and
 * notification text, which setters may then override within checked ranges. build() passes that
 * snapshot to the private constructor. startRecording() must run before either file callback or
 * the error receiver fires, because it assigns the directory observer that those paths stop. The
 * outcome arrives on one of three paths: the observer's close-write event (complete), its delete
 * event (cancelled), or an error string returned through a ResultReceiver.
 */
package com.melleto.screenrecorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaRecorder.OutputFormat
import android.media.MediaRecorder.VideoEncoder
import android.os.Build
import android.os.Bundle
import android.os.FileObserver
import android.os.Handler
import android.os.ResultReceiver
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.melleto.screenrecorder.entity.ScreenRecordingInfo
import com.melleto.screenrecorder.entity.ScreenRecordingNotification
import com.melleto.screenrecorder.entity.ServiceState
import com.melleto.screenrecorder.entity.getServiceState
import com.melleto.screenrecorder.ext.getRecordingFolder
import com.melleto.screenrecorder.listener.FileOperationObserverListener
import com.melleto.screenrecorder.listener.ScreenRecorderListener
import com.melleto.screenrecorder.utils.CompatFileObserver
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds one immutable snapshot of recording settings taken from the Builder. Most settings are
 * nullable, and startRecording unwraps them with !!, so a null value fails there with a
 * NullPointerException rather than at construction.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenRecorder private constructor(
    private val appName: String,
    private val context: Context,
    private val screenHeight: Int?,
    private val screenWidth: Int?,
    private val screenDensity: Int?,
    private val screenRefreshRate: Int?,
    private val screenOrientation: Int?,
    private var videoFileOutputFormat: Int?,
    private var videoFileEncoder: Int?,
    private var fileExtension: String?,
    private val folderName: String?,
    private val fileName: String?,
    private val videoEncodingBitRate: Int?,
    private var notificationColor: Int?,
    private var notificationChannelId: String?,
    private var notificationChannelName: String?,
    @DrawableRes private var notificationResource: Int = -1,
    private var notificationTitleText: String?,
    private var notificationSubTitleText: String? = null,
    @DrawableRes private var notificationStopActionResource: Int = -1,
    private var notificationStopActionText: String?,
    @DrawableRes private var notificationCancelActionResource: Int = -1,
    private var notificationCancelActionText: String?,
    private val defaultAttributesCalculated: Boolean?
): FileOperationObserverListener {
    /**
     * Assigned only in startRecording. Either file callback or the error receiver firing before
     * that call would throw UninitializedPropertyAccessException.
     */
    private lateinit var directoryFileObserver: FileObserver
    /**
     * Optional. When it is unset, completion, cancellation and error events are dropped without
     * effect.
     */
    private var screenRecorderListener: ScreenRecorderListener? = null

    /**
     * On Android O and above, the intent goes through startForegroundService, which requires the
     * service to call startForeground shortly after it starts; older releases use a plain
     * startService.
     */
    private fun handleServiceIntentAction(serviceIntent: Intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(serviceIntent)
        else
            context.startService(serviceIntent)
    }

    /**
     * Only sends the cancel action; this object learns the result through the delete callback from
     * the folder observer.
     */
    fun cancelRecording(context: Context) {
        Intent(context, ScreenRecorderService::class.java).apply {
            action = "CANCEL_RECORDING"
            handleServiceIntentAction(this)
        }
    }

    /**
     * Delegates to getServiceState with the context captured at build time, not one passed by the
     * caller.
     */
    fun getCurrentRecordingState(): ServiceState {
        return getServiceState(context)
    }

    /**
     * Returns a fixed string regardless of the builder's configuration; the configured folder
     * comes from getRecordingFolderName.
     */
    fun getFolderName(): String = "Screen_Recordings"

    fun getRecordingFileExtension(): String? = fileExtension

    fun getRecordingFileName(): String? = fileName

    fun getRecordingFolderName(): String? = folderName

    /**
     * A finished write in the watched folder is treated as the recording completing, so watching
     * ends before the listener is told.
     */
    override fun onReceivedCloseWriteCallback() {
        directoryFileObserver.stopWatching()
        screenRecorderListener?.onCompleteListener()
    }

    /**
     * A delete in the watched folder is reported as a cancellation, after watching has been
     * stopped.
     */
    override fun onReceivedDeleteCallback() {
        directoryFileObserver.stopWatching()
        screenRecorderListener?.onCancelled()
    }

    fun setCallbackListener(screenRecorderListener: ScreenRecorderListener) {
        this.screenRecorderListener = screenRecorderListener
    }

    /**
     * Validates the builder snapshot, makes sure the output folder exists, starts watching it,
     * then sends the start action with everything the service needs packed into intent extras.
     */
    fun startRecording(resultDataIntent: Intent, resultCode: Int, context: Context) {
        // The builder's init sets this flag, so it only fails for an instance that did not pass
        // through the builder's attribute calculation.
        if(defaultAttributesCalculated != true)
            throw IllegalArgumentException(
                "Please ensure context is set before setting any other attribute")

        // The folder is created before the observer starts, so the observer is set up on a
        // directory that exists.
        val recordingFolder = getRecordingFolder(context, folderName!!)
        val recordingFolderAbsolute = File(recordingFolder.absolutePath)
        // The observer is handed the parent directory's path together with the folder name, rather
        // than the folder's own path.
        val recordingFolderDirName = recordingFolderAbsolute.parent
        if(!recordingFolder.exists())
            recordingFolder.mkdirs()

        // A new observer replaces any earlier one on each call; the earlier instance is no longer
        // reachable from here and so cannot be stopped by these callbacks.
        directoryFileObserver = CompatFileObserver(
            recordingFolderDirName, context, folderName!!, this)
        directoryFileObserver.startWatching()

        Intent(context, ScreenRecorderService::class.java).apply {
            action = "START_RECORDING"
            // Each !! throws if the corresponding builder value is null. The frame rate appears
            // twice in the argument list.
            putExtra("SCREEN_RECORDING_INFO", ScreenRecordingInfo(
                appName,
                resultCode,
                resultDataIntent,
                screenHeight!!,
                screenWidth!!,
                screenDensity!!,
                screenOrientation!!,
                screenRefreshRate!!,
                videoEncodingBitRate!!,
                screenRefreshRate,
                videoFileEncoder!!,
                videoFileOutputFormat!!,
                folderName!!,
                fileName!!,
                fileExtension!!
            ))
            // The notification icon resources are Ints defaulting to -1 and are passed without a
            // null check; the subtitle may stay null.
            putExtra("SCREEN_RECORDING_NOTIFICATION", ScreenRecordingNotification(
                notificationColor!!,
                notificationChannelId!!,
                notificationChannelName!!,
                notificationResource,
                notificationTitleText!!,
                notificationSubTitleText,
                notificationStopActionResource,
                notificationCancelActionResource,
                notificationStopActionText!!,
                notificationCancelActionText!!
            ))
            // A Handler created with no arguments binds to the calling thread's Looper, so
            // onReceiveResult runs on the thread that called startRecording, and that thread needs
            // a Looper.
            putExtra("BUNDLED_LISTENER", object:
                ResultReceiver(object : Handler() {}) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    super.onReceiveResult(resultCode, resultData)

                    // The service reports failures with RESULT_OK and an error message
                    if (resultCode == Activity.RESULT_OK) {
                        // Only a non-null KEY_ERROR string triggers error handling; a RESULT_OK
                        // bundle without it is ignored.
                        val error = resultData?.getString("KEY_ERROR")
                        error?.let {
                            directoryFileObserver.stopWatching()
                            screenRecorderListener?.onErrorListener(it)
                            // Stops the service explicitly after the error has been reported,
                            // using the context from the startRecording call.
                            context.stopService(Intent(context, ScreenRecorderService::class.java))
                        }
                    }
                }
            })
            // Sent only after the observer is already watching, so file events produced by the
            // service can be caught.
            handleServiceIntentAction(this)
        }
    }

    /**
     * Only requests the stop; the listener's completion callback fires later, from the observer's
     * close-write event.
     */
    fun stopRecording(context: Context) {
        Intent(context, ScreenRecorderService::class.java).apply {
            action = "STOP_RECORDING"
            handleServiceIntentAction(this)
        }
    }

    /**
     * As a data class, equality and copy cover only context and appName, not the configured
     * recording attributes.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    data class Builder(val context: Context, val appName: String) {
        private var screenHeight: Int? = null
        private var screenWidth: Int? = null
        private var screenDensity: Int? = null
        private var screenRefreshRate: Int? = null
        private var maxRefreshRate: Int? = null
        /**
         * Lower bound enforced by setRefreshRate.
         */
        private var minRefreshRate: Int = 12
        private var minVideoEncodingBitRate: Int? = null
        private var maxVideoEncodingBitRate: Int? = null
        private var screenOrientation: Int? = null
        private var videoFileOutputFormat: Int? = null
        private var videoFileEncoder: Int? = null
        private var fileExtension: String? = null
        private var folderName: String? = null
        private var fileName: String? = null
        private var videoEncodingBitRate: Int? = null
        /**
         * Stores a color resource id, not a resolved color; calculateAttributes leaves it
         * unchanged.
         */
        private var notificationColor: Int = R.color.color_gray
        private var notificationChannelId: String? = "Recorder Channel Id"
        private var notificationChannelName: String? = "Recorder Channel"
        @DrawableRes
        private var notificationResource = R.drawable.ic_videocam_white_32dp
        private var notificationTitleText: String? = "Screen Recording"
        private var notificationSubTitleText: String? = null
        @DrawableRes
        private var notificationStopActionResource = R.drawable.ic_stop_white_32dp
        private var notificationStopActionText: String? = "Stop"
        @DrawableRes
        private var notificationCancelActionResource = R.drawable.ic_cancel_white_32dp
        private var notificationCancelActionText: String? = "Cancel"
        /**
         * Passed to the recorder, where startRecording refuses to run unless it is true.
         */
        private var defaultAttributesCalculated = false

        /**
         * Runs on every construction, so each builder starts from device-derived defaults before
         * any setter is called.
         */
        init {
            calculateAttributes()
        }

        /**
         * Reads the real metrics of the default display, which include system decorations, and
         * derives every default from them and the app name. It also sets the upper bounds that the
         * setters check against.
         */
        private fun calculateAttributes(): Builder {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val realMetrics = DisplayMetrics()
            display.getRealMetrics(realMetrics)

            // toInt truncates the display's refresh rate, so 59.94 Hz becomes 59, and that value
            // caps setRefreshRate.
            this.maxRefreshRate = display.refreshRate.toInt()
            this.minVideoEncodingBitRate = 1000000
            this.maxVideoEncodingBitRate = 24000000
            this.screenOrientation = context.resources.configuration.orientation
            updateHeightWidth(
                this.screenOrientation == Configuration.ORIENTATION_LANDSCAPE, realMetrics)
            this.screenDensity  = realMetrics.densityDpi
            this.screenRefreshRate = this.maxRefreshRate
            // Works in Double before the final truncation. For 720 by 1280 at 30 fps: 921,600
            // times 30 is 27,648,000, times 4 is 110,592,000, times 0.07 gives 7,741,440 bits per
            // second.
            this.videoEncodingBitRate = (this.screenHeight!!.toDouble() * this.screenWidth!! *
                    this.screenRefreshRate!! * 4 * 0.07).toInt()

            // Below API 23 the defaults are WebM with VP8; from API 23 on they are MPEG-4 with
            // H.264, and the extension follows the container.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                this.fileExtension = "webm"
                this.videoFileOutputFormat = OutputFormat.WEBM
                this.videoFileEncoder = VideoEncoder.VP8
            } else {
                this.fileExtension = "mp4"
                this.videoFileOutputFormat = OutputFormat.MPEG_4
                this.videoFileEncoder = VideoEncoder.H264
            }

            this.folderName = "${this.appName}_Screen_Recordings"
            // HH is a 24-hour hour and aa appends the AM/PM marker. The timestamp is fixed when
            // this runs, so a built recorder reuses the same name on every startRecording.
            this.fileName = "REC${SimpleDateFormat("yyyyMMdd" +
                    "_HHmmssaa", Locale.US).format(Date())}"

            this.notificationChannelId      = "${this.appName} Recorder Notification Channel"
            this.notificationChannelName    = "${this.appName} Screen Recorder"
            this.notificationResource       = R.drawable.ic_videocam_white_32dp
            this.notificationTitleText      = "${this.appName} Screen Recorder"
            this.notificationStopActionResource = R.drawable.ic_stop_white_32dp
            this.notificationStopActionText = "Stop Recording"
            this.notificationCancelActionResource = R.drawable.ic_cancel_white_32dp
            this.notificationCancelActionText = "Cancel Recording"

            // Set last, after every default is in place.
            defaultAttributesCalculated     = true

            return this
        }

        /**
         * In landscape, width and height pixels are swapped. For example, landscape metrics of
         * 2340 by 1080 give screenHeight 2340 and screenWidth 1080.
         */
        private fun updateHeightWidth
                    (isLandscape: Boolean, deviceMetrics: DisplayMetrics) {
            if(isLandscape) {
                screenHeight = deviceMetrics.widthPixels
                screenWidth = deviceMetrics.heightPixels
            } else {
                screenHeight = deviceMetrics.heightPixels
                screenWidth = deviceMetrics.widthPixels
            }
        }

        /**
         * With false this changes nothing. With true it re-reads the display, picks a fixed lower
         * frame rate, recomputes the size and bit rate, regenerates the folder and file names, and
         * resets the notification texts and icons, overwriting earlier setter calls.
         */
        fun generateAttributesAutomatically(calculateOptimally: Boolean): Builder {
            if(calculateOptimally) {
                if (context == null)
                    throw IllegalArgumentException(
                        "Please ensure context is set before setting any other attribute")

                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay
                val realMetrics = DisplayMetrics()
                display.getRealMetrics(realMetrics)

                // A display reporting 60 Hz gives 24 fps. Anything below 24, such as 20, gives 12,
                // which is the setter's minimum.
                this.screenRefreshRate = if (this.maxRefreshRate!! >= 24) 24 else 12
                this.screenOrientation = context.resources.configuration.orientation
                updateHeightWidth(
                    this.screenOrientation == Configuration.ORIENTATION_LANDSCAPE, realMetrics)
                // The product up to the factor 4 is Int arithmetic, and multiplying by 0.07 moves
                // it to Double. For 1080 by 1920 at 24 fps: 2,073,600 times 24 times 4 is
                // 199,065,600, times 0.07 gives 13,934,592.
                val optimalVideoEncodingRate = (this.screenHeight!! * this.screenWidth!! *
                        this.screenRefreshRate!! * 4 * 0.07).toInt()

                this.folderName = "${this.appName}_Screen_Recordings"
                this.fileName = "REC${SimpleDateFormat("yyyyMMdd" +
                        "_HHmmssaa", Locale.US).format(Date())}"
                this.videoEncodingBitRate = optimalVideoEncodingRate

                notificationChannelId = "${this.appName} Recorder Notification Channel"
                notificationChannelName = "${this.appName} Screen Recorder"

                notificationResource = R.drawable.ic_videocam_white_32dp
                notificationTitleText = "${this.appName} Screen Recorder"
                notificationSubTitleText = "Your screen content is being recorded"
                notificationStopActionResource = R.drawable.ic_stop_white_32dp
                notificationStopActionText = "Stop Recording"
                notificationCancelActionResource = R.drawable.ic_cancel_white_32dp
                notificationCancelActionText = "Cancel Recording"

                defaultAttributesCalculated = true
            }
            return this
        }

        /**
         * Accepts values from 12 up to the truncated display rate, both bounds inclusive. With a
         * 60 Hz display, 10 and 61 throw, while 12 and 60 are stored.
         */
        fun setRefreshRate(screenRefreshRate: Int): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(screenRefreshRate < this.minRefreshRate)
                throw IllegalArgumentException(
                    "Video frame rate cannot be less than 12 FPS")
            else if(screenRefreshRate > this.maxRefreshRate!!)
                throw IllegalArgumentException("Video frame rate cannot be greater than your " +
                        "devices's frame rate(${this.maxRefreshRate} FPS)")
            else {
                this.screenRefreshRate = screenRefreshRate
            }
            return this
        }

        /**
         * Accepts values from 1,000,000 to 24,000,000 bits per second, both bounds inclusive;
         * anything outside throws and leaves the current value unchanged.
         */
        fun setVideoEncodingBitRate(videoEncodingBitRate: Int): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(videoEncodingBitRate < this.minVideoEncodingBitRate!!)
                throw IllegalArgumentException("Video Encoding Bit Rate cannot " +
                        "be less than 1MBPS")
            else if(videoEncodingBitRate > this.maxVideoEncodingBitRate!!)
                throw IllegalArgumentException("Video Encoding Bit Rate cannot be " +
                        "greater than 24MBPS")
            else this.videoEncodingBitRate = videoEncodingBitRate
            return this
        }

        fun setRecordingFolderName(folderName: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            // Rejects empty and whitespace-only names; no length limit is applied here.
            if(folderName.isNullOrBlank() or folderName.isNullOrEmpty())
                throw IllegalArgumentException("Folder name to save recordings cannot be empty " +
                        "or greater than permitted length")
            else this.folderName = folderName
            return this
        }

        fun setRecordingFileName(fileName: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            // Rejects blank names and any name longer than 255 characters, counted in UTF-16 code
            // units.
            if(fileName.isNullOrBlank() or fileName.isNullOrEmpty() or (fileName.length > 255))
                throw IllegalArgumentException("File name for recording cannot be empty or greater " +
                        "than permitted length")
            else this.fileName = fileName
            return this
        }

        fun setNotificationChannelName(channelName: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(channelName.isNullOrBlank() or channelName.isNullOrEmpty())
                throw IllegalArgumentException("Invalid Channel Name")
            else this.notificationChannelName = channelName
            return this
        }

        fun setNotificationTitle(notificationTitleText: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(notificationTitleText.isNullOrBlank() or notificationTitleText.isNullOrEmpty())
                throw IllegalArgumentException("Invalid Notification Title")
            else this.notificationTitleText = notificationTitleText
            return this
        }

        /**
         * Blank text is rejected, so the null subtitle can only be restored by creating a new
         * builder.
         */
        fun setNotificationSubTitle(notificationSubTitleText: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(notificationSubTitleText.isNullOrBlank() or notificationSubTitleText.isNullOrEmpty())
                throw IllegalArgumentException("Illegal Notification Subtitle Text")
            else this.notificationSubTitleText = notificationSubTitleText
            return this
        }

        fun setNotificationStopActionText(notificationStopActionText: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(notificationStopActionText.isNullOrBlank()
                or notificationStopActionText.isNullOrEmpty())
                throw IllegalArgumentException("Illegal Notification Stop Action Text")
            else this.notificationStopActionText = notificationStopActionText
            return this
        }

        fun setNotificationCancelActionText(notificationCancelActionText: String): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(notificationCancelActionText.isNullOrBlank()
                or notificationCancelActionText.isNullOrEmpty())
                throw IllegalArgumentException("Illegal Notification Cancel Action Text")
            else this.notificationCancelActionText = notificationCancelActionText
            return this
        }

        fun setNotificationStopActionIcon(@DrawableRes notificationStopActionIcon: Int): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            // Rejects -1 and any id for which ContextCompat.getDrawable returns null. The same
            // check guards the cancel and notification icon setters.
            if(notificationStopActionIcon == -1 || ContextCompat.getDrawable(context,
                    notificationStopActionIcon) == null)
                throw IllegalArgumentException("Illegal Resource Chosen")
            else
                this.notificationStopActionResource = notificationStopActionIcon
            return this
        }

        fun setNotificationCancelActionIcon(@DrawableRes notificationCancelActionIcon: Int):
                                                Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(notificationCancelActionIcon == -1 || ContextCompat.getDrawable(context,
                    notificationCancelActionIcon) == null)
                throw IllegalArgumentException("Illegal Resource Choses")
            else
                this.notificationCancelActionResource = notificationCancelActionIcon
            return this
        }

        fun setNotificationColor(@ColorRes colorResource: Int): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            // Resolves the color only to validate it: a resource whose value equals -1, which is
            // opaque white as an ARGB int, is rejected along with the id -1.
            if(colorResource == -1 || ContextCompat.getColor(context, colorResource) == -1)
                throw IllegalArgumentException("Illegal Resource Choses")
            else
                this.notificationColor = colorResource
            return this
        }

        fun setNotificationIcon(@DrawableRes notificationIconResource: Int): Builder {
            if(context == null)
                throw IllegalArgumentException(
                    "Please ensure context is set before setting any other attribute")

            if(notificationIconResource == -1 || ContextCompat.getDrawable(context,
                    notificationIconResource) == null)
                throw IllegalArgumentException("Illegal Resource Choses")
            else
                this.notificationResource = notificationIconResource
            return this
        }

        /**
         * Copies the current values into a new recorder; later setter calls on this builder do not
         * affect recorders already built.
         */
        fun build(): ScreenRecorder {
            return ScreenRecorder(
                appName,
                context,
                screenHeight,
                screenWidth,
                screenDensity,
                screenRefreshRate,
                screenOrientation,
                videoFileOutputFormat,
                videoFileEncoder,
                fileExtension,
                folderName,
                fileName,
                videoEncodingBitRate,
                notificationColor,
                notificationChannelId,
                notificationChannelName,
                notificationResource,
                notificationTitleText,
                notificationSubTitleText,
                notificationStopActionResource,
                notificationStopActionText,
                notificationCancelActionResource,
                notificationCancelActionText,
                defaultAttributesCalculated
            )
        }
    }
}
