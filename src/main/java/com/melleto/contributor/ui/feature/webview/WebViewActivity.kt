/*
 * Shows a web page in a WebView, with a toolbar whose controls depend on the page type passed in
 * the intent, and returns results to the calling activity through setResult. onCreate reads the
 * intent extras, builds the toolbar and creates the presenter. onPostCreate configures the
 * WebView, then either asks the presenter for JS monitoring (when an offer is present) or loads
 * the URL with headers directly. After each page finishes, PageClient does one of two things: it
 * injects the script received through setJsScript, runs the monitor function and sends the
 * collected properties to the presenter, or it pulls the page HTML through the HTMLOUT bridge into
 * presenter.processHtml. A file chooser request from the page keeps its callback pending until
 * onActivityResult answers it.
 */
package com.melleto.contributor.ui.feature.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.JSMonitoringRequest
import com.melleto.contributor.data.api.request.JSPropertyRequest
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.injectScript
import com.melleto.contributor.ext.isImagePermissionGranted
import com.melleto.contributor.ext.parseJson
import com.melleto.contributor.ext.photoDirectory
import com.melleto.contributor.ext.saveImage
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.exit_job.ExitJobActivity
import com.melleto.contributor.ui.feature.home.feed.job.JobCompletionActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import logging.Logger

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Implements WebViewView so the presenter can drive loading, messages, script delivery and survey
 * completion. The fields below are filled in onCreate and onPostCreate and read later by the
 * WebView callbacks.
 */
class WebViewActivity : BaseActivity(), WebViewView {
    private lateinit var url: String
    /**
     * Read from EXTRA_ARGUMENTS_PAGE_TYPE with default 0. Value 1 turns on the exit action,
     * in-page back navigation, the next arrow and the exit or complete handling on back press.
     * Every other value behaves as a plain page.
     */
    private var pageType: Int = 0
    private lateinit var title: String
    override lateinit var presenter: WebViewPresenter
    /**
     * Set only in onActivityResult when the completion activity returns 200. From then on, a back
     * press on page type 1 finishes with 200.
     */
    private var completed: Boolean = false
    private var offer: OfferResponse? = null
    /**
     * Shared by the chooser's startActivityForResult and the permission result check, so both
     * routes lead back to the chooser branch of onActivityResult.
     */
    private val fileChooserRequestCode: Int = 0x01
    /**
     * Pending WebView chooser callback. onShowFileChooser answers an older one with null before
     * replacing it, and onActivityResult clears it after delivering a result.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI of the temp file the camera app is asked to write into. It is used when the
     * chooser result carries no data string.
     */
    private var cameraImageUri: Uri? = null
    private var jsMonitorEnabled: Boolean? = false
    /**
     * UTF-8 script bytes from setJsScript. While non-null, onPageFinished injects them instead of
     * requesting the page HTML.
     */
    private var jsScript: ByteArray? = null
    private var jsMonitorFunction: String? = null
    /**
     * Collects key/value pairs returned by the monitor function across page loads. A repeated key
     * overwrites the earlier value, and nothing in this class removes entries.
     */
    private var jsResultMap: HashMap<String, JsonElement> = HashMap()
    /**
     * Default snackbar tint until applyToolbarColor replaces it in onCreate.
     */
    private var toolbarColor: String = "#5D38FA"

    /**
     * Alias for the activity, used inside anonymous objects and inner classes where this would
     * point at them.
     */
    private val self: WebViewActivity
        get() = this

    private fun applyToolbarColor() {
        toolbarColor = getOnboardingCommunity().colorProperties.primary
    }

    override fun getContainerResId(): Int =
        R.id.rlActContainer

    /**
     * Every page type except 1 is locked to portrait, so this must run after readIntentExtras has
     * set pageType.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockPortraitOrientation() {
        if (pageType != 1) {
            self.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Pulls the current WebView document into the presenter through the HTML bridge, if the
     * WebView exists.
     */
    override fun onViewReady() {
        findViewById<WebView>(R.id.webView)?.let { this.requestPageHtml(it) }
    }

    /**
     * Created on first use so both toolbar views share one instance, which dispatches by view id.
     */
    private val clickListener: View.OnClickListener by lazy {
        object : DebouncedClickListener() {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.ivNavigateUp -> navigateBack()
                    R.id.tvToolbarAction -> openExitJob()
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.webview_act
    }

    override fun setupClickListeners() {
        val navigationView: ImageView = findViewById<ImageView>(ViewIds.ivNavigateUp)
        navigationView.setOnClickListener(this.clickListener)
        val exitJobAction: TextView = findViewById<TextView>(ViewIds.tvToolbarAction)
        exitJobAction.setOnClickListener(this.clickListener)
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    /**
     * The snackbar is attached to the container view and tinted with the current toolbarColor.
     */
    override fun showMessage(content: String) {
        val view = findViewById<View>(this.containerResId)
        view.showSnackbar(content, color = this.toolbarColor)
    }

    /**
     * The checks run in order. First, a completed page type 1 finishes with 200 and no data. Next,
     * any page steps back in WebView history if it can. Only with no history left is the progress
     * bar hidden, and then page type 1 opens the exit job while other types use the default back.
     * For example, a page type 1 view with one earlier page needs two presses: the first goes
     * back, the second opens the exit job. With no offer, openExitJob does nothing, so the press
     * has no effect.
     */
    override fun onBackPressed() {
        if (this.completed && this.pageType == 1) {
            setResult(200)
            finish()
        } else {
            val webView: WebView = findViewById<WebView>(ViewIds.webView)
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
            val progressBar = findViewById<ProgressBar>(ViewIds.app_progress_bar)
            progressBar?.visibility = View.INVISIBLE
            if (this.pageType == 1) {
                openExitJob()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * 203 is the same code onActivityResult forwards when the exit job activity returns 203.
     */
    override fun finishWithCancel() {
        finishWithResult(203)
    }

    /**
     * The argument is passed to setResult as the result code, with the offer (possibly null)
     * attached as EXTRA_ARGUMENTS_DATA.
     */
    private fun finishWithResult(requestCode: Int) {
        val data = Intent()
        data.putExtra("EXTRA_ARGUMENTS_DATA", offer)
        setResult(requestCode, data)
        this.finish()
    }

    /**
     * Must run before any loadUrl. onPostCreate calls it before either loading route.
     * configureSettings also installs the chrome client and the HTMLOUT bridge, and PageClient is
     * set last.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView: WebView = findViewById<WebView>(ViewIds.webView)
        configureSettings(webView)
        setMonitoringEnabled(true)
        findViewById<WebView>(ViewIds.webView).webViewClient = PageClient()
    }

    private fun setupChromeClient() {
        val webView: WebView = findViewById<WebView>(ViewIds.webView)
        // Multiple-window support makes WebView call onCreateWindow for links that ask for a new
        // window, instead of opening them in place.
        webView.settings.setSupportMultipleWindows(true)
        findViewById<WebView>(ViewIds.webView).webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                dialog: Boolean,
                userGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // The hit test describes the element last touched. Image targets are saved through
                // saveImage, and other links load in this same WebView. Returning false means no
                // new window is created.
                val hitTestResult = view.hitTestResult
                hitTestResult.extra?.let { extraUrl ->
                    if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                    ) {
                        self.saveImage(extraUrl)
                    } else {
                        view.loadUrl(extraUrl)
                    }
                }
                return false
            }

            // The user is asked through a dialog. OK grants every requested resource, while Cancel
            // or dismissing the dialog denies. The message shows the origin's host, or the whole
            // origin when the host is null.
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null) {
                    self.runOnUiThread {
                        AlertDialog.Builder(self)
                            .setMessage("${request.origin?.host ?: request.origin} wants to use your camera or microphone.")
                            .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                            .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                            .setOnCancelListener { request.deny() }
                            .show()
                    }
                }
            }

            // Returning true tells WebView to wait for the callback. Without image permission the
            // chooser is not opened here; onRequestPermissionsResult opens it once a grant for
            // fileChooserRequestCode arrives.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                if (fileChooserCallback != null) {
                    fileChooserCallback!!.onReceiveValue(null)
                }
                fileChooserCallback = filePathCallback
                if (self.isImagePermissionGranted()) {
                    openImageChooser()
                }
                return true
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings(se: WebView) {
        // JavaScript and DOM storage are on for the page scripts and the injected monitor script.
        // LOAD_CACHE_ELSE_NETWORK serves cached copies, even stale ones, before going to the
        // network.
        val settings = se.settings
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = false
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.setAppCacheEnabled(true)
        // The name HTMLOUT must match the object used in the javascript: URL of requestPageHtml.
        se.addJavascriptInterface(JsHtmlBridge(), "HTMLOUT")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            se.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            se.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // Installed here, so the chrome client is in place before setupWebView sets PageClient.
        setupChromeClient()
    }

    /**
     * Joins the URL's path segments with "/" and compares the result to the listed help and legal
     * paths. A match returns AppUtils.getURLLastPath of the URL in upper case, and any other path
     * returns null. For example, segments app, faq, payment join to "app/faq/payment", which
     * matches.
     */
    override fun getScreenName(): String? {
            val segments = Uri.parse(self.intent.getStringExtra("WEBVIEW_URL")).pathSegments
            when (segments.joinToString("/")) {
                "app/faq/gift-card",
                "app/faq",
                "app/faq/payment",
                "app/app-and-browser-usage-faq",
                "app/terms",
                "app/faq/technical-issue",
                "app/privacy",
                "app/faq/delete-acct" ->
                    return String.format(
                        "%1\$s",
                        AppUtils.getURLLastPath(self.intent.getStringExtra("WEBVIEW_URL").toString())
                            ?.uppercase(Locale.getDefault())
                    )
                else ->
                    return null
            }
        }

    /**
     * The order matters. The color is set before any snackbar can appear. The extras are read
     * before setupToolbar and lockPortraitOrientation, which both depend on pageType, and
     * setupToolbar also uses title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.applyToolbarColor()
        this.adjustProgressBarMargin()
        this.readIntentExtras()
        this.setupToolbar(this.pageType)
        this.lockPortraitOrientation()
        presenter = WebViewPresenterImpl(
            self,
            coroutineContext,
            AppComponent.provideCommunityRepository(getHostContext()),
            AppComponent.provideProfileRepository(getHostContext()))
    }

    /**
     * Runs after onCreate has read the offer. With an offer, the URL is not loaded here but left
     * to the JS monitoring request. Without one, the URL loads immediately.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        self.setupWebView()
        offer?.let {
            presenter.requestJsMonitoring(
                JSMonitoringRequest(
                    it.jsSurveyMonitorEnabled ?: false,
                    it.jsSurveyMonitorURL,
                    it.jsSurveyMonitorFunction
                )
            )
        } ?: run {
            loadUrlWithHeaders()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setMonitoringEnabled(false)
    }

    override fun onSurveyComplete(surveyCompleteResponse: SurveyCompleteResponse) {
        this.openJobCompletion(surveyCompleteResponse)
    }

    /**
     * Only stored here. It takes effect at the next onPageFinished.
     */
    override fun setJsScript(jsAsUTF8EncodedByteArray: ByteArray) {
        this.jsScript = jsAsUTF8EncodedByteArray
    }

    override fun getHostContext(): Context {
        return self
    }

    /**
     * A missing title or URL extra becomes the text "null" through toString. Without an offer,
     * both monitor fields end up null.
     */
    private fun readIntentExtras() {
        self.title = self.intent.getStringExtra("WEBVIEW_TITLE").toString()
        self.url = self.intent.getStringExtra("WEBVIEW_URL").toString()
        self.pageType = self.intent.getIntExtra("EXTRA_ARGUMENTS_PAGE_TYPE", 0)
        self.offer = self.intent?.extras?.getParcelable("EXTRA_ARGUMENTS_DATA")
        self.jsMonitorEnabled = offer?.jsSurveyMonitorEnabled
        self.jsMonitorFunction = offer?.jsSurveyMonitorFunction
    }

    /**
     * Page type 1 only steps back in history and never closes the activity. Other types finish.
     */
    private fun navigateBack() {
        if (this.pageType == 1) {
            if (findViewById<WebView>(ViewIds.webView).canGoBack()) findViewById<WebView>(ViewIds.webView).goBack()
        } else {
            self.finish()
        }
    }

    /**
     * AppUtils.webViewHeaders must be non-null here, or the !! throws.
     */
    override fun loadUrlWithHeaders() {
        findViewById<WebView>(ViewIds.webView).loadUrl(url, AppUtils.webViewHeaders!!)
    }

    /**
     * Both arrows follow canGoBack. The up arrow is only dimmed to 0.4 alpha, while the next arrow
     * is actually disabled.
     */
    private fun updateNavigationState() {
        if (findViewById<WebView>(ViewIds.webView).canGoBack()) {
            findViewById<ImageView>(ViewIds.ivNavigateUp).alpha = 1f
            findViewById<ImageView>(ViewIds.ivNavigateNext).isEnabled = true
        } else {
            findViewById<ImageView>(ViewIds.ivNavigateUp).alpha = 0.4f
            findViewById<ImageView>(ViewIds.ivNavigateNext).isEnabled = false
        }
    }

    /**
     * Limited to page type 1, the only type whose toolbar shows the next arrow.
     */
    private fun refreshNavigation() {
        if (pageType == 1) {
            updateNavigationState()
        }
    }

    /**
     * Shows the progress bar and gives the progress layout a 48dp top margin, with the other
     * margins set to zero.
     */
    private fun adjustProgressBarMargin() {
        findViewById<ProgressBar?>(ViewIds.app_progress_bar)?.visibility = View.VISIBLE
        val container = findViewById<RelativeLayout>(ViewIds.progress_layout)
        val margin = container.layoutParams as ViewGroup.MarginLayoutParams
        margin.setMargins(0, 48.dpToPx(this), 0, 0)
        container.layoutParams = margin
    }

    /**
     * Page type 1 shows the exit action, the title and a next arrow that starts disabled, with
     * 10dp padding except on each arrow's outer side, then syncs the arrows with history. Other
     * types hide the exit action and make the up arrow finish the activity.
     */
    private fun setupToolbar(type: Int) {
        if (type == 1) {
            findViewById<TextView>(ViewIds.tvToolbarAction).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvToolbarTitle).text = title
            findViewById<ImageView>(ViewIds.ivNavigateNext).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.ivNavigateNext).setEnabledState(false)
            findViewById<TextView>(ViewIds.tvToolbarAction).text = getString(R.string.action_exit_job)
            findViewById<ImageView>(ViewIds.ivNavigateUp).setImageResource(R.drawable.ic_new_back)
            findViewById<ImageView>(ViewIds.ivNavigateNext).setImageResource(R.drawable.ic_new_next)
            findViewById<ImageView>(ViewIds.ivNavigateUp).setPadding(
                0,
                10.dpToPx(findViewById<ImageView>(ViewIds.ivNavigateUp).context),
                10.dpToPx(findViewById<ImageView>(ViewIds.ivNavigateUp).context),
                10.dpToPx(findViewById<ImageView>(ViewIds.ivNavigateUp).context)
            )
            findViewById<ImageView>(ViewIds.ivNavigateNext).setPadding(
                10.dpToPx(findViewById<ImageView>(ViewIds.ivNavigateUp).context),
                10.dpToPx(findViewById<ImageView>(ViewIds.ivNavigateUp).context),
                0,
                10.dpToPx(findViewById<ImageView>(ViewIds.ivNavigateUp).context)
            )
            refreshNavigation()
        } else {
            findViewById<TextView>(ViewIds.tvToolbarAction).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvToolbarTitle).text = self.title
            findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener(View.OnClickListener {
                self.finish()
            })
        }
    }

    /**
     * Nothing happens without an offer. The exit job result comes back to onActivityResult as
     * request 211.
     */
    private fun openExitJob() {
        offer?.let {
            val exitJobIntent = Intent(self, ExitJobActivity::class.java)
            exitJobIntent.putExtra("EXTRA_ARGUMENTS_DATA", it)
            self.startActivityForResult(exitJobIntent, 211, null)
        }
    }

    /**
     * Builds a chooser for any openable content type. A camera capture is added as an extra option
     * when a camera app resolves. If creating the temp file fails, the camera option is dropped
     * entirely.
     */
    private fun openImageChooser() {
        var cameraIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent!!.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
                cameraIntent.putExtra("PhotoPath", photoFile.absolutePath)
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                cameraImageUri = FileProvider.getUriForFile(
                    this,
                    "com.melleto.contributor.production.provider",
                    photoFile
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            } else {
                cameraIntent = null
            }
        }
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "*/*"
        val intentArray = if (cameraIntent != null) arrayOf(cameraIntent) else arrayOf<Intent>()
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        startActivityForResult(chooserIntent, fileChooserRequestCode)
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile appends a unique
     * part and ".jpg", so two calls in the same second still get distinct files. An IOException
     * reaches the caller, which catches it.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val directory = self.getHostContext().photoDirectory()
        val imageFile = File.createTempFile(imageFileName, ".jpg", directory)
        return imageFile
    }

    /**
     * Sends the survey response and the offer. The result returns to onActivityResult as request
     * 103.
     */
    private fun openJobCompletion(
        surveyCompleteResponse: SurveyCompleteResponse
    ) {
        val jobCompletionIntent = Intent(self, JobCompletionActivity::class.java)
        jobCompletionIntent.putExtra(
            "EXTRA_ARGUMENTS_SURVEY_TYPE",
            surveyCompleteResponse
        )
        jobCompletionIntent.putExtra("EXTRA_ARGUMENTS_DATA", offer)
        self.startActivityForResult(jobCompletionIntent, 103, null)
    }

    /**
     * Request codes 103 and 211 come from openJobCompletion and openExitJob.
     * fileChooserRequestCode is 1, so the three branches never overlap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 103 && resultCode == 200) {
            // Job Complete task
            completed = true
            // The returning activity must include EXTRA_ARGUMENTS_DATA, or the cast throws. The
            // offer is then forwarded to this activity's caller with 200.
            val model = data?.extras?.get("EXTRA_ARGUMENTS_DATA") as OfferResponse
            val data = Intent()
            data.putExtra("EXTRA_ARGUMENTS_DATA", model)
            self.setResult(200, data)
            self.finish()
        } else if (requestCode == 211 && resultCode == 203) {
            // jobs exit job activity
            self.finishWithResult(203)
        } else if (requestCode == fileChooserRequestCode && fileChooserCallback != null) {
            // On RESULT_OK, the camera URI is used when there is no data or no data string and a
            // camera URI exists; otherwise the picked URI is used. Any other result code sends
            // null, which WebView treats as no selection.
            val results: Array<Uri>?
            results = if (resultCode == Activity.RESULT_OK) {
                if (data == null && cameraImageUri != null || data?.dataString == null && cameraImageUri != null) {
                    arrayOf(cameraImageUri!!)
                } else {
                    data?.dataString?.let { arrayOf(Uri.parse(it)) }
                }
            } else null
            fileChooserCallback!!.onReceiveValue(results)
            // Cleared so the next onShowFileChooser does not answer an already-used callback.
            fileChooserCallback = null
        }
    }

    /**
     * Reopens the chooser only when the first result is a grant. On denial, the callback stays
     * pending until the next onShowFileChooser answers it with null.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == fileChooserRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) openImageChooser()
    }

    /**
     * Matches the URL's prefix. mailto opens a send-to intent and tel opens the dialer; both
     * return true so WebView does not load them. Any other URL returns false, and WebView loads it
     * itself.
     */
    private fun handleMailOrTel(uri: Uri): Boolean {
        if (uri.toString().startsWith("mailto:")) {
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            startActivity(intent)
            return true
        } else if (uri.toString().startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL, uri)
            startActivity(intent)
            return true
        }
        return false
    }

    private fun setMonitoringEnabled(enable: Boolean) {}

    /**
     * Both shouldOverrideUrlLoading overloads route through handleMailOrTel, so old and new
     * WebView versions handle links the same way.
     */
    private inner class PageClient() : WebViewClient() {
        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
            resend?.sendToTarget()
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return self.handleMailOrTel(request.url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return self.handleMailOrTel(Uri.parse(url))
        }

        /**
         * The loading view shown here is hidden by requestPageHtml or onReceivedError.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            self.showLoading()
        }

        /**
         * With a script, the script is injected and then the monitor function is called with the
         * sample request id and the stored user_id, which is -1 when absent. For example, function
         * f gives f('<sampleRequestId>','-1'). When jsMonitorFunction is null, injection is the
         * only step. Without a script, the HTML is requested straight away.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            jsScript?.let {
                view ?: return
                view.injectScript(it) {
                    jsMonitorFunction?.let { function ->
                        val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
                        val fullFunction = "$function('${offer?.sampleRequestId}','$userId')"
                        view.evaluateJavascript(fullFunction) { s ->
                            Logger.d("$s Value Received")

                            if (s != null) {
                                // evaluateJavascript returns its result JSON-encoded, so an empty
                                // result arrives as the text null. Only other text is parsed as an
                                // object, and its entries are merged into jsResultMap.
                                s.takeIf { !it.lowercase(Locale.getDefault()).contentEquals("null") }?.let { jsonStr ->
                                    jsonStr.parseJson<JsonObject>()?.let { jsonObject ->
                                        jsonObject.entrySet().forEach { entry ->
                                            jsResultMap[entry.key] = entry.value
                                        }
                                    }
                                }

                                // A non-empty map is sent with the offer guid, and nothing is sent
                                // when the guid is null. An empty map falls back to passing the
                                // page HTML to the presenter.
                                if (jsResultMap.isNotEmpty()) {
                                    val jsonObj = jsResultMap.toString().parseJson<JsonObject>()
                                    offer?.guid?.let { guid ->
                                        presenter.submitJsProperties(
                                            JSPropertyRequest(
                                                guid,
                                                jsonObj
                                            )
                                        )
                                    }
                                } else {
                                    self.requestPageHtml(view)
                                }
                            }
                        }
                    }
                }
            } ?: view?.let { self.requestPageHtml(it) }
        }

        /**
         * This overload also reports failing subresources, so any failed request hides the loading
         * view.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            self.setLoadingVisible(false)
        }
    }

    /**
     * Passes "<head>" plus the html element's inner HTML plus "</head>" to HTMLOUT.processHTML,
     * which runs asynchronously. It then refreshes the arrows and hides loading without waiting
     * for that call.
     */
    private fun requestPageHtml(view: WebView?) {
        view?.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
        self.refreshNavigation()
        self.hideLoading()
    }

    /**
     * Only the annotated processHTML is exposed to page scripts. WebView calls it on a background
     * thread, not the UI thread.
     */
    inner class JsHtmlBridge() {
        @JavascriptInterface
        fun processHTML(html: String) {
            self.presenter.processHtml(html)
        }
    }
}
