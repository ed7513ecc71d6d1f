/*
 * Shows the progress of one media upload to an S3-compatible store and reports the result to the
 * parent fragment through a shared ScreenEventViewModel. The media comes from the arguments or a
 * START_MEDIA_UPLOAD event and is handed to the presenter for validation. The presenter calls
 * startMediaUpload, which builds an S3 client and TransferUtility from the response and starts the
 * transfer. Transfer callbacks animate the progress bar, collect byte samples for a speed estimate
 * and, on completion, hand off to the presenter. Lifecycle callbacks pause, resume and cancel the
 * active transfer, and failures switch the screen into an error mode with a retry button.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.media_upload

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.TransferMediaRecord
import com.melleto.contributor.data.api.request.UploadMediaData
import com.melleto.contributor.data.api.response.MediaUploadResponse
import com.melleto.contributor.data.entity.Media
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.UploadMedia
import com.melleto.contributor.ext.whenTrue
import com.melleto.contributor.ext.getChunkedPartUploadSize
import com.melleto.contributor.ext.reveal
import com.melleto.contributor.ext.withNetworkCheck
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.toJson
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils
import java.io.File
import logging.Logger

class MediaUploadFragment : BaseFragment(), MediaUploadView {
    /**
     * Assigned in onActivityCreated, so any presenter call made before that point throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: MediaUploadPresenter
    var indeterminateProgressBar: ProgressBar? = null
    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var progressLayout: LinearLayout? = null
    var determinateProgressBar: ProgressBar? = null
    var retryButton: Button? = null

    /**
     * Color string from the arguments, parsed with toColorInt. When it is null, theming is skipped
     * and showMessage shows nothing.
     */
    var primaryColor: String? = null
    var captureType: String? = null
    var additionalAction: String? = null
    var uploadDataFormatType: String? = null
    // 0 until an upload fails, UPLOAD_STATE_ERROR afterwards
    var uploadState = 0
    /**
     * Typed Any; retry acts only when it holds a Media.
     */
    var mediaToUpload: Any? = null
    var uploadUrl: String? = null
    /**
     * Set only by bindUploadData. readArguments never fills it, so an upload started from
     * arguments alone leaves it null.
     */
    var skipContentValidation: Boolean? = null
    /**
     * Set by onError so that a later FAILED state does not apply the error handling a second time.
     * Reset at the start of every upload.
     */
    var uploadFailed = false
    /**
     * Filled from the transfer listener's onStateChanged, so it stays null until the first state
     * change arrives. Pause, resume and cancel all do nothing while it is null.
     */
    var activeTransferId: Int? = null

    var credentials: BasicAWSCredentials? = null
    var s3Client: AmazonS3Client? = null
    var transferUtility: TransferUtility? = null
    /**
     * Progress samples for the current upload, replaced by a new list in startMediaUpload. The
     * speed estimates sent to the parent are computed from it.
     */
    private var transferRecords: MutableList<TransferMediaRecord>? = null


    /**
     * Built once lazily, so the same instance is reused when the view is recreated. A
     * START_MEDIA_UPLOAD event whose data is not an UploadMedia is ignored through
     * return@Observer.
     */
    private val observer: Observer<ScreenEvent> by lazy {
        Observer<ScreenEvent> { screenEvent ->
            when (screenEvent.type) {
                "START_MEDIA_UPLOAD" -> bindUploadData((screenEvent.data as? UploadMedia ?: return@Observer))
                "CANCEL_MEDIA_UPLOAD" -> cancelActiveTransfer()
                "RESUME_MEDIA_UPLOAD" -> resumeTransfer()
            }
        }
    }

    /**
     * Scoped to the parent fragment, so this fragment and its parent exchange ScreenEvents through
     * one instance. requireParentFragment throws if the fragment has no parent.
     */
    private val viewModel: ScreenEventViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val clickListener: DebouncedClickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                super.onDebouncedClick(v)
                when (v?.id) {
                    R.id.btnRetryMediaUpload -> {
                        // The retry runs only when the network check passes; otherwise the offline
                        // snackbar is shown.
                        withNetworkCheck({
                            (mediaToUpload as? Media)?.let { media ->
                                determinateProgressBar?.progress = 0
                                setErrorMode(false)
                                // Revalidates only if uploadState is UPLOAD_STATE_ERROR, which is
                                // the case whenever the retry button is visible.
                                verifyMedia(media)
                            }
                        }, {
                            showMessage(R.string.message_offline_network)
                        })
                    }
                }
            }
        }
    }


    override fun setListeners() {
        retryButton?.setOnClickListener(clickListener)
    }

    private fun verifyMedia(mediaToVerify: Media) {
        // uploadState is never set back to 0 here, so once an upload has failed, every later
        // verify goes through validation again.
        if (uploadState == UPLOAD_STATE_ERROR) {
            uploadDataFormatType?.let {
                presenter.validateMedia(it, mediaToVerify)
            }
        } else {
            Logger.d("Any Other Media Upload State Handling")
        }
    }

    /**
     * Copies the event's fields into the fragment, shows the progress titles and layout, and
     * reports the file size before asking the presenter to validate. The presenter's validation
     * drives the next step.
     */
    private fun bindUploadData(uploadMedia: UploadMedia) {
        uploadDataFormatType = uploadMedia.uploadDataFormatType
        mediaToUpload = uploadMedia.mediaToUpload
        skipContentValidation = uploadMedia.skippedContentValidation
        setTitles(
            getString(R.string.label_media_upload_progress_title),
            getString(
                R.string.label_media_upload_progress_subtitle,
                uploadDataFormatType,
                getString(R.string.app_name)
            )
        )
        setProgressVisible(true)
        // Sends the size in whole megabytes, as rounded by AppUtils, so the parent has it before
        // validation or upload begins.
        viewModel.sendEvent(
            ScreenEvent(
                type = "UPDATE_EXIT_RETRO_JOB_FILE_SIZE_PARAMETER",
                data = AppUtils.getFileSizeRoundedInMB(uploadMedia.mediaToUpload.size)
            )
        )
        presenter.validateMedia(uploadType = uploadMedia.uploadDataFormatType, mediaToVerify = uploadMedia.mediaToUpload)
    }

    /**
     * Rebuilds the credentials, client and TransferUtility on every call, replacing any earlier
     * instances.
     */
    private fun configureS3(mediaUploadResponse: MediaUploadResponse) {
        val clientConfiguration = ClientConfiguration().apply {
            // ClientConfiguration takes milliseconds: a 30 s connect timeout, a 60 s socket
            // timeout and up to 5 retries per request.
            connectionTimeout = 30000
            socketTimeout = 60000
            maxErrorRetry = 5
        }
        credentials = BasicAWSCredentials(
            mediaUploadResponse.awsAccessKey,
            mediaUploadResponse.awsSecretKey
        )
        s3Client = AmazonS3Client(credentials, Region.getRegion(Regions.US_EAST_1), clientConfiguration).apply {
            // Path-style access keeps the bucket name in the URL path instead of the host name,
            // which matters once the endpoint is overridden below.
            setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            // The storage service of the backend's host
            setEndpoint((AppComponent.apiBaseUrl ?: getString(R.string.api_base_url)) + "s3")
        }
        // Uses the application context so the utility does not hold the activity. The cast throws
        // if the hosting activity is not a BaseActivity.
        transferUtility = TransferUtility.builder()
            .context(((activity as BaseActivity).applicationContext))
            .s3Client(s3Client).defaultBucket(mediaUploadResponse.awsBucketName)
            .build()
    }

    private fun bindViews(view: View) {
        indeterminateProgressBar = view.findViewById(R.id.pbMediaUploadIndeterminate)
        titleView = view.findViewById(R.id.tvMediaUploadProgressTitle)
        subtitleView = view.findViewById(R.id.tvMediaUploadProgressUploadSubTitle)
        progressLayout = view.findViewById(R.id.llMediaUploadProgressDeterminate)
        determinateProgressBar = view.findViewById(R.id.pbMediaUploadDeterminate)
        retryButton = view.findViewById(R.id.btnRetryMediaUpload)
    }

    /**
     * Called from onStop. Resetting the bar makes the first progress callback after resuming
     * animate up from 0.
     */
    private fun pauseTransfer() {
        activeTransferId?.let { id ->
            transferUtility?.pause(id)
            determinateProgressBar?.progress = 0
        }
    }

    /**
     * Resumes only a transfer whose stored state is PAUSED. onResume on first display, or after
     * completion or failure, therefore changes nothing. The RESUME_MEDIA_UPLOAD event uses the
     * same check.
     */
    private fun resumeTransfer() {
        activeTransferId?.let { transferId ->
            val shouldResumeProgress = (transferUtility?.getTransferById(transferId)?.state == TransferState.PAUSED)
            shouldResumeProgress.whenTrue {
                activeTransferId?.let { id ->
                    transferUtility?.resume(id)
                    determinateProgressBar?.progress = 0
                }
            }
        }
    }

    /**
     * Both steps are needed: error mode shows the retry button, and the state lets verifyMedia
     * revalidate when it is pressed.
     */
    override fun showUploadError() {
        setErrorMode(true)
        uploadState = UPLOAD_STATE_ERROR
    }

    /**
     * Relies on readArguments having run in onCreate, because the theme color and format type are
     * read from those fields.
     */
    override fun initViews() {
        bindViews(requireView())
        applyThemeColor(
            listOf(
                indeterminateProgressBar,
                determinateProgressBar,
                retryButton
            )
        )
        showUsageStatsTitles()
    }

    /**
     * Tints the determinate bar's progressDrawable and the indeterminate bar's
     * indeterminateDrawable with SRC_IN. Any other view goes through AppUtils. A string such as
     * "#FF5722" parses, but an unparseable one makes toColorInt throw IllegalArgumentException.
     */
    private fun applyThemeColor(views: List<View?>) {
        primaryColor?.let { color ->
            val themeColor = color.toColorInt()
            views.forEach { view ->
                view ?: return@forEach
                when (view.id) {
                    R.id.pbMediaUploadDeterminate -> {
                        (view as? ProgressBar)?.progressDrawable?.colorFilter = BlendModeColorFilterCompat
                            .createBlendModeColorFilterCompat(
                                themeColor,
                                BlendModeCompat.SRC_IN
                            )
                    }
                    R.id.pbMediaUploadIndeterminate -> {
                        (view as? ProgressBar)?.indeterminateDrawable?.colorFilter =
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                themeColor,
                                BlendModeCompat.SRC_IN
                            )
                    }
                    else -> {
                        AppUtils.applyCommunityThemeForView(view, themeColor)
                    }
                }
            }
        }
    }

    override fun showInstructions() {
        viewModel.sendEvent(ScreenEvent(type = "SHOW_INSTRUCTIONS_PAGE"))
    }

    /**
     * The presenter gets this view, the fragment's coroutineContext and the profile repository,
     * which is built from the hosting activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = coroutineContext
        val repository = AppComponent.provideProfileRepository(activity as BaseActivity)
        presenter = MediaUploadPresenterImpl(this, context, repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onResume() {
        super.onResume()
        // Together with the pause in onStop, this continues an upload that was interrupted while
        // the fragment was in the background.
        resumeTransfer()
    }

    override fun onStop() {
        super.onStop()
        pauseTransfer()
    }

    /**
     * Fills the subtitle with the format type, then overrides both titles and hides the progress
     * layout when the additional action is UPLOAD_USAGE_STATS. It reads the argument directly;
     * this gives the same value as additionalAction.
     */
    private fun showUsageStatsTitles() {
        uploadDataFormatType?.let {
            subtitleView?.text = getString(
                R.string.label_media_upload_progress_subtitle,
                it,
                getString(R.string.app_name)
            )
        }
        when (arguments?.getString("EXTRA_ARGUMENTS_ADDITIONAL_ACTION")) {
            "UPLOAD_USAGE_STATS" -> {
                setProgressVisible(false)
                setTitles(
                    getString(R.string.label_app_usage_stats_collection_title),
                    getString(R.string.label_app_usage_stats_collection_sub_title)
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observes with viewLifecycleOwner so events stop when the view is destroyed. Registering
        // before sending MEDIA_UPLOAD_PAGE_OPENED means any reply posted to the same stream
        // reaches this observer.
        viewModel.screenEvents().observe(viewLifecycleOwner, observer)
        viewModel.sendEvent(ScreenEvent(type = "MEDIA_UPLOAD_PAGE_OPENED"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels in onDestroy rather than onStop, so a stopped fragment can still resume its
        // transfer.
        cancelActiveTransfer()
    }

    /**
     * Clears the id even when transferUtility is null, so later pause and resume calls do nothing.
     */
    private fun cancelActiveTransfer() {
        activeTransferId?.let {
            transferUtility?.cancel(it)
        }
        activeTransferId = null
    }

    private fun readArguments() {
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        captureType = arguments?.getString("EXTRA_ARGUMENTS_MEDIA_UPLOAD_CAPTURE_TYPE")
        // Both this field and the next come from the same parcelable under EXTRA_ARGUMENTS_DATA. A
        // missing key or another type leaves them null.
        mediaToUpload = (arguments?.getParcelable<UploadMedia>("EXTRA_ARGUMENTS_DATA") as? UploadMedia)?.mediaToUpload
        uploadDataFormatType = (arguments?.getParcelable<UploadMedia>("EXTRA_ARGUMENTS_DATA") as? UploadMedia)?.uploadDataFormatType
        additionalAction = arguments?.getString("EXTRA_ARGUMENTS_ADDITIONAL_ACTION")
    }

    override fun getLayoutId(): Int = R.layout.layout_media_upload_progress

    private fun setTitles(title: String, subTitle: String) {
        titleView?.text = title
        subtitleView?.text = subTitle
    }

    /**
     * Sends one last speed estimate on completion, built from every sample recorded during the
     * transfer.
     */
    private fun updateTransferSpeed() {
        transferRecords?.let { records ->
            Logger.d("Calculated Transfer Speed : ${AppUtils.calculateApproxTransferSpeed(records)}")
            val approxTransferSpeed = AppUtils.calculateApproxTransferSpeed(transferRecords!!)
            viewModel.sendEvent(
                ScreenEvent(
                    type = "UPDATE_EXIT_JOB_RETRO_UPLOAD_PROGRESS_PARAMETER",
                    data = approxTransferSpeed
                )
            )
        }
    }

    /**
     * Showing plays the reveal animation after making the layout visible. Hiding uses INVISIBLE,
     * so the layout keeps its space and the titles do not shift.
     */
    private fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            progressLayout?.let {
                it.visibility = View.VISIBLE
                it.reveal()
            }
        } else {
            progressLayout?.visibility = View.INVISIBLE
        }
    }

    private fun setErrorMode(isErrorMode: Boolean) {
        // Transfer callbacks can arrive after the fragment is detached. This guard keeps
        // requireContext from throwing in that case, and the UI change is simply skipped.
        if (isAdded && activity != null) {
            if (isErrorMode) {
                indeterminateProgressBar?.visibility = View.INVISIBLE
                progressLayout?.visibility = View.INVISIBLE
                titleView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red))
                titleView?.setText(R.string.label_error_media_upload_progress_title)

                uploadDataFormatType?.let {
                    subtitleView?.text = getString(
                        R.string.label_error_media_upload_progress_subtitle,
                        it
                    )
                }
                retryButton?.visibility = View.VISIBLE
            } else {
                indeterminateProgressBar?.visibility = View.VISIBLE
                progressLayout?.visibility = View.VISIBLE
                titleView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_111111))
                titleView?.setText(R.string.label_media_upload_progress_title)

                uploadDataFormatType?.let {
                    subtitleView?.text = getString(
                        R.string.label_media_upload_progress_subtitle,
                        it,
                        getString(R.string.app_name)
                    )
                }
                retryButton?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Animates the bar's progress property from its current value to the target over 750 ms, slow
     * at both ends. For example, a callback at 65% while the bar shows 40% glides from 40 to 65.
     */
    private fun animateProgress(progressCompleted: Int) {
        val animator = ObjectAnimator.ofInt(
            determinateProgressBar!!,
            "progress",
            determinateProgressBar?.progress ?: 0,
            progressCompleted
        ).apply {
            duration = 750
            interpolator = AccelerateDecelerateInterpolator()
        }
        animator.start()
    }

    /**
     * Called once validation gives upload details. It builds the client, sets the
     * progress-notification threshold from getChunkedPartUploadSize for the file size, and uploads
     * the file at deviceFetchablePath into the response's bucket.
     */
    override fun startMediaUpload(mediaUploadResponse: MediaUploadResponse, fileMedia: Media) {
        configureS3(mediaUploadResponse)
        uploadUrl = mediaUploadResponse.urlToUploadMediaOn
        configureS3(mediaUploadResponse)
        s3Client?.setNotificationThreshold(getChunkedPartUploadSize(fileMedia.size))
        val fileToUpload = File(fileMedia.deviceFetchablePath)
        val awsBucketName = mediaUploadResponse.awsBucketName
        // uploadUrl is passed as the object key inside the bucket, and onMediaUploadCompleted
        // later reports it as the path.
        val observer = transferUtility?.upload(awsBucketName, uploadUrl, fileToUpload)
        uploadFailed = false
        // Fresh state for this upload, set before the listener is attached so no callback can see
        // the previous run's samples.
        transferRecords = arrayListOf()
        observer?.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                // Recorded on every state change, which is what lets the lifecycle callbacks
                // pause, resume or cancel this transfer.
                activeTransferId = id
                Logger.d("State $id $state")
                when (state) {
                    // Reports the final speed, then asks the presenter to complete the upload for
                    // the stored format type. If that type is null, completion is never requested.
                    TransferState.COMPLETED -> {
                        Logger.d("Transfer Media Records :${transferRecords}")
                        updateTransferSpeed()
                        uploadDataFormatType?.let { presenter.completeMediaUpload(it, fileMedia) }
                    }
                    TransferState.FAILED -> {
                        // Skipped when onError has already switched to error mode for this upload.
                        if (!uploadFailed) {
                            setErrorMode(true)
                            uploadState = UPLOAD_STATE_ERROR
                        }
                    }
                    TransferState.CANCELED -> {
                        transferUtility?.cancel(id)
                        // Clearing the id makes later pause and resume calls do nothing for the
                        // canceled transfer.
                        activeTransferId = null
                    }
                    else -> {
                        Logger.d("Transfer state changed to $state")
                    }
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                Logger.d("Progress Changed $id $bytesCurrent $bytesTotal")
                // Each callback adds one timestamped byte-count sample, and the speed estimate is
                // recomputed from all samples so far.
                val transferMediaRecord = TransferMediaRecord(
                    systemStartTimeLongMS = System.currentTimeMillis(),
                    transferredBytes = bytesCurrent,
                    totalBytes = bytesTotal
                )
                Logger.d("Adding Transfer Media Record")
                transferRecords?.add(transferMediaRecord)
                val approxTransferSpeed = AppUtils.calculateApproxTransferSpeed(transferRecords!!)
                viewModel.sendEvent(
                    ScreenEvent(
                        type = "UPDATE_EXIT_JOB_RETRO_UPLOAD_PROGRESS_PARAMETER",
                        data = approxTransferSpeed
                    )
                )
                // Converts bytes to a whole percentage. For example, 3,000,000 of 12,000,000 bytes
                // gives 0.25 × 100 = 25.
                animateProgress(((bytesCurrent.toFloat() / bytesTotal) * 100).toInt())
            }

            override fun onError(id: Int, ex: Exception?) {
                Logger.d("Error $id Exception $ex")
                // Set before the error UI so that a FAILED state arriving later does not repeat
                // it.
                uploadFailed = true
                setErrorMode(true)
                uploadState = UPLOAD_STATE_ERROR
            }
        })
    }

    /**
     * On success, builds an UploadMediaData with storage type "s3", the bucket, the upload key and
     * the speed estimate, and sends it as JSON in MEDIA_UPLOAD_COMPLETED. Usage-stats capture
     * sends skipContentValidation as null, while screen capture passes on the stored flag. Any
     * other captureType sends nothing.
     */
    override fun onMediaUploadCompleted(mediaUploadResponse: MediaUploadResponse, isSuccessful: Boolean) {
        if (isSuccessful) {
            when (captureType) {
                "android_app_usage_capture" -> {
                    val uploadMediaData = UploadMediaData(
                        storageType = UPLOAD_DATA_format_TYPE_S3,
                        bucketName = mediaUploadResponse.awsBucketName!!,
                        path = uploadUrl!!,
                        skipContentValidation = null,
                        approxUploadSpeedMBPS = AppUtils.calculateApproxTransferSpeed(transferRecords!!)
                    )
                    val data = uploadMediaData.toJson()
                    viewModel.sendEvent(ScreenEvent(type = "MEDIA_UPLOAD_COMPLETED", data = data))
                }
                "screen_capture" -> {
                    val uploadMediaData = UploadMediaData(
                        storageType = UPLOAD_DATA_format_TYPE_S3,
                        bucketName = mediaUploadResponse.awsBucketName!!,
                        path = uploadUrl!!,
                        skipContentValidation = skipContentValidation,
                        approxUploadSpeedMBPS = AppUtils.calculateApproxTransferSpeed(transferRecords!!)

                    )
                    val data = uploadMediaData.toJson()
                    viewModel.sendEvent(ScreenEvent(type = "MEDIA_UPLOAD_COMPLETED", data = data))
                }
            }
        } else {
            showUploadError()
        }
    }

    /**
     * Needs both primaryColor and an attached view; if either is null, no message is shown.
     */
    override fun showMessage(resourceMessage: Int) {
        primaryColor?.let {
            view?.let { view ->
                view.showSnackbar(
                    message = getString(resourceMessage),
                    color = it
                )
            }
        }
    }

    override fun getScreenName(): String? =
        null

    companion object {
        /**
         * Storage type reported in UploadMediaData for every completed upload.
         */
        private const val UPLOAD_DATA_format_TYPE_S3 = "s3"
        /**
         * Value stored in uploadState after a failure and checked by verifyMedia before a retry
         * revalidates.
         */
        private const val UPLOAD_STATE_ERROR = 2
    }
}
