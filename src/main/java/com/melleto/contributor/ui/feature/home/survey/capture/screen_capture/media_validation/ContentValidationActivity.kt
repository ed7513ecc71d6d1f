/*
 * Shows the results of validating captured content as a list. onCreate reads a
 * ContentValidationRequest from the intent and hands it to a presenter. The presenter calls back
 * through the ContentValidationView methods to show loading, set up the screen and deliver
 * processed images. setupContent must run before showProcessedImages, because it creates the
 * lateinit adapter. A tap on a result is handled by the lazily built ResultListener.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.entity.ContentValidationRequest
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.adapter.MediaValidationAdapter
import logging.Logger

class ContentValidationActivity : BaseActivity(), ContentValidationView {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this extra the request stays null, so loadRequest is never called and the list
        // is never filled.
        request = intent?.getParcelableExtra("EXTRA_ARGUMENTS_DATA")

        presenter =
            ContentValidationPresenterImpl(
                this,
                coroutineContext,
                AppComponent.provideProfileRepository(hostContext())
            )
        request?.let { presenter.loadRequest(it) }
    }

    override lateinit var presenter: ContentValidationPresenter
    private lateinit var mediaValidationAdapter: MediaValidationAdapter

    private var request: ContentValidationRequest? = null
    /**
     * This default is used until setupContent replaces it with the community's primary color, so
     * an early showMessage still has a color.
     */
    private var primaryColor: String = "#5D38FA"

    private val resultListenerLazy: Lazy<ResultListener> = lazy {
        ResultListener(activity = this)
    }

    /**
     * Delegating to the lazy builds the listener only on first read, which happens when
     * setupRecyclerView creates the adapter.
     */
    private val resultListener: TextProcessingCallback by resultListenerLazy

    /**
     * Replaces the whole list. The request's checkContentValidation entry, when present, goes
     * first, followed by the images in the order given. For example, two processed images give
     * three items with that entry and two without it.
     */
    override fun showProcessedImages(processedImages: List<Comparable<*>>) {
        mediaValidationAdapter.items.clear()
        request?.checkContentValidation?.let { mediaValidationAdapter.items.add(it) }
        mediaValidationAdapter.items.addAll(processedImages)

        mediaValidationAdapter.notifyDataSetChanged()
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    override fun setupContent() {
        primaryColor = getOnboardingCommunity().colorProperties.primary
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is filled later by showProcessedImages. It receives the
        // color value current at this point, so a later change to primaryColor is not passed to
        // it.
        mediaValidationAdapter = MediaValidationAdapter(mutableListOf(), primaryColor, resultListener)
        (findCachedViewById(ViewIds.rvVideoTextProcessing) as RecyclerView?)?.apply {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        }
        (findCachedViewById(ViewIds.rvVideoTextProcessing) as RecyclerView?)?.adapter = mediaValidationAdapter
    }

    /**
     * Uses non-null casts, so the layout must contain both the navigate-up and title views or this
     * throws.
     */
    private fun setupToolbar() {
        (findCachedViewById(ViewIds.ivNavigateUp) as ImageView).setImageResource(R.drawable.ic_close)
        (findCachedViewById(ViewIds.tvToolbarTitle) as TextView).apply {
            text = getString(R.string.label_content_validation_results)
            visibility = View.VISIBLE
        }
        (findCachedViewById(ViewIds.ivNavigateUp) as ImageView).setOnClickListener {
            onBackPressed()
        }
    }

    override fun setupNavigation() {
        Logger.d("Implementation not required")
    }

    override fun hostContext(): Context = this

    override fun getLayoutResId(): Int = R.layout.activity_content_validation

    override fun getScreenName(): String? = null

    override fun containerId(): Int = R.id.rlContentValidation

    override fun showMessage(content: String) {
        findViewById<View>(containerId()).showSnackbar(
            content,
            color = primaryColor
        )
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        // Only views that are found get stored, so a missing id is looked up again on every call.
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
