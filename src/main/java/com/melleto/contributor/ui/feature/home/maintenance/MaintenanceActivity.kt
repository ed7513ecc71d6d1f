package com.melleto.contributor.ui.feature.home.maintenance

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.adjustContent
import com.melleto.contributor.ext.applyWebSettings
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.WebViewClientFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import kotlin.coroutines.CoroutineContext

/**
 * Activity for Displaying the maintenance screen.
 */
class MaintenanceActivity : BaseActivity(), MaintenanceView {
    override lateinit var presenter: MaintenancePresenter

    private val self = this

    /**
     * Parent job of coroutineContext; as a SupervisorJob, one failing child coroutine does not
     * cancel the others.
     */
    private val job = SupervisorJob()

    // Views already looked up by id, so each id is searched only once.
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val navigateUpListener: DebouncedClickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                // Only a click on the navigate-up icon triggers a status check; clicks on any
                // other view are ignored.
                if (v?.id == R.id.ivNavigateUp) {
                    presenter.checkMaintenanceStatus()
                }
            }
        }
    }

    /**
     * Set to true in onStop and never reset here, so it records whether the screen was stopped at
     * any point before finishing.
     */
    var isMinimized = false
    override fun setupScreen() = run {
        setupToolbarTitle()
        loadMaintenancePage()
    }

    /**
     * Each read combines the same job with the main dispatcher, so coroutines launched with it run
     * on the UI thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun getHostContext(): MaintenanceActivity {
        return self
    }

    override fun getContainerResId(): Int {
        return R.id.flMaintenanceContainer
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_ongoing_maintenance
    }

    override fun getScreenName(): String {
        return "MAINTENANCE_PAGE"
    }

    override fun onBackPressed() {
        val webViewMaintenance = findViewCached(ViewIds.webViewMaintenance) as WebView
        // Walks back through pages opened inside the WebView before falling back to a status
        // check.
        if (webViewMaintenance.canGoBack()) {
            webViewMaintenance.goBack()
        } else {
            presenter.checkMaintenanceStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created after super.onCreate. Because presenter is lateinit, any access before this line
        // throws.
        presenter = MaintenancePresenterImpl(
            this,
            coroutineContext,
            AppComponent.createCompositePresenter(getHostContext())
        )
    }

    /**
     * Run by the first callback given to the web view client, and only shows the loading
     * indicator.
     */
    override fun onMaintenanceLifted() {
        setLoadingVisible(true)
    }

    override fun onMaintenanceActive() {
        setLoadingVisible(false)
    }

    fun loadMaintenancePage() {
        val webViewMaintenance = findViewCached(ViewIds.webViewMaintenance) as WebView
        webViewMaintenance.applyWebSettings()
        // The callbacks are passed in this order: show loading; adjust content and hide loading;
        // route a link; hide loading on an error.
        webViewMaintenance.webViewClient = WebViewClientFactory.create(
            {
                onMaintenanceLifted()
            },
            {
                webViewMaintenance.adjustContent(60)
                onMaintenanceActive()
            },
            { view, uri ->
                routeUri(uri, view)
            },
            { view, webRequest, webError ->
                onMaintenanceActive()
            }
        )
        // The !! throws if AppUtils.webViewHeaders is null, so the headers must be set before this
        // runs.
        webViewMaintenance.loadUrl(
            /* url = */ "https://maintenance.example/index.html",
            /* additionalHttpHeaders = */ AppUtils.webViewHeaders!!
        )
    }

    override fun onStop() {
        super.onStop()
        isMinimized = true
    }

    override fun finishIfNotUnderMaintenance(currentlyNotUnderMaintenance: Boolean) {
        if (currentlyNotUnderMaintenance) {
            finishWithResult()
        }
    }

    fun setupToolbarTitle() = with(findViewCached(ViewIds.tvToolbarTitle) as TextView) {
        text = getString(R.string.label_maintenance_page_title)
        ellipsize = TextUtils.TruncateAt.END
        visibility = View.VISIBLE
    }

    override fun bindNavigateUp() {
        val privacyPolicyBinding = findViewCached(ViewIds.ivNavigateUp) as ImageView
        privacyPolicyBinding.setOnClickListener(navigateUpListener)
    }

    override fun onOperationResult(operationResult: String) {
        showMessage(operationResult)
    }

    /**
     * Builds the result from the launching intent's extras.
     */
    private fun finishWithResult() {
        setResult(
            Activity.RESULT_OK,
            Intent().apply {
                // The screen type is copied back only when the caller supplied it.
                if (intent.containsExtra("EXTRA_ARGUMENTS_SCREEN_TYPE")) {
                    putExtra(
                        "EXTRA_ARGUMENTS_SCREEN_TYPE",
                        intent.getStringExtra("EXTRA_ARGUMENTS_SCREEN_TYPE")
                    )
                }
                putExtra("EXTRA_ARGUMENTS_WAS_MAINTENANCE_SCREEN_MINIMIZED", isMinimized)
            }
        )

        finish()
    }

    override fun showMessage(message: String) {
        // Throws if there is no container view. The snackbar takes the community's primary colour.
        with(findContainerView()!!) {
            showSnackbar(
                message,
                color = getOnboardingCommunity().colorProperties.primary,
            )
        }
    }

    // Links with the "app" scheme are handled in the app, all others by the web view client.
    private fun routeUri(
        uri: Uri,
        view: WebView
    ) {
        if (uri.scheme == "app") {
            handleAppUri(uri)
        } else {
            WebViewClientFactory.openUri(view, uri)
        }
    }

    private fun handleAppUri(uri: Uri) {
        // Only the "refresh" host has an action; any other host under the app scheme does nothing.
        when (uri.host) {
            "refresh" -> {
                presenter.checkMaintenanceStatus()
            }
        }
    }

    /**
     * Misses are not cached, so an absent id is looked up again on every call. Callers cast the
     * result to a non-null type, which throws when the view is missing.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
