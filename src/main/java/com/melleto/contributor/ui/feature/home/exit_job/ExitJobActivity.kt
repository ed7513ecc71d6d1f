/*
 * Hosts the job exit screen: it shows page items in a two-column grid, tracks which exit category
 * the user has picked, and closes with a result code. The adapter reports selection changes
 * through updateExitCategories, which stores a valid pick in selectedExitCategory and turns the
 * exit button on or off. UserTerminationCallback later reads that field to terminate the job
 * through the presenter. exitJobPageAdapter is only created in setupRecyclerView during initViews,
 * so it must exist before setPageItems or the selection code runs. Both finish paths return the
 * incoming EXTRA_ARGUMENTS_DATA parcelable to the caller.
 */
package com.melleto.contributor.ui.feature.home.exit_job

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.ExitJobAction
import com.melleto.contributor.data.entity.ExitJobCategory
import com.melleto.contributor.data.entity.ExitJobOtherCategory
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.setStatusBarColor
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.AdapterHelper
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.exit_job.adapter.ExitJobItemDecoration
import com.melleto.contributor.ui.feature.home.exit_job.adapter.ExitJobPageAdapter
import logging.Logger

class ExitJobActivity : BaseActivity(), ExitJobView {

    override lateinit var presenter: ExitJobPresenter
    lateinit var exitJobPageAdapter: ExitJobPageAdapter
    override fun getScreenName() = "EXIT_JOB"
    override fun getLayoutResId() = R.layout.fragment_exit_job
    override fun getHostContext(): Context = this
    override fun containerId() = R.id.rlActContainer
    /**
     * Built on first access, which is when setupRecyclerView hands it to the adapter.
     */
    private val callbacks by lazy { ExitJobCallbacks(this) }

    /**
     * Holds the chosen category row, or null when there is no valid choice; onTerminate does
     * nothing while it is null.
     */
    var selectedExitCategory: Any? = null
    private var offerTypeLabel: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, "#f7f7f7")
        loadOfferTypeLabel()
        presenter = ExitJobPresenterImpl(this, scopeContext, AppComponent.provideProfileRepository(hostContext))
        presenter.start()
    }

    private fun loadOfferTypeLabel() {
        offerTypeLabel = intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")?.offerTypeLabel
    }

    override fun initViews() {
        setupToolbar()
        // Any touch on the list moves focus to the requestFocus view, so a text field being edited
        // loses focus.
        findViewById<RecyclerView>(ViewIds.rvExitJobPage).setOnTouchListener { view, motionEvent -> requestFocusOnTouch(view, motionEvent) }
        setupRecyclerView()
    }

    private fun setupToolbar() {
        findViewById<ImageView>(ViewIds.ivNavigateUp).setImageResource(R.drawable.ic_close)
        findViewById<View>(ViewIds.tbExitJob).setBackgroundColor(ContextCompat.getColor(hostContext, R.color.color_f7f7f7))
        findViewById<TextView>(ViewIds.tvToolbarTitle).text = getString(R.string.label_exit_job_tb_title)
        findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE
    }

    override fun setupListeners() {
        findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener { view -> handleNavigateUp(view) }
    }

    override fun showLoading() = setLoadingVisible(true)

    override fun hideLoading() = setLoadingVisible(false)

    /**
     * Result code 203 goes back together with the same offer extra the screen was opened with.
     */
    override fun finishWithSuccess() = finishWithResult(203)

    override fun showMessage(content: String) = findViewById<View>(containerId()).showSnackbar(content, color = getOnboardingCommunity().colorProperties.primary)

    private fun updateExitCategories(jobExitCategories: List<Any>) {
        if (jobExitCategories.isNotEmpty()) {
            // Only the first reported item counts, and its position is found by equality in the
            // adapter's own list.
            val categoryIndex = exitJobPageAdapter.items.indexOfFirst { item ->
                item == jobExitCategories[0]
            }

            Logger.d("Items Check Recorded $jobExitCategories")
            val actionIndex = exitJobPageAdapter.items.indexOfFirst { item ->
                item is ExitJobAction
            }
            // The selection is applied only when the page has an action row, which is the row
            // whose exit button gets toggled.
            if (actionIndex > -1) { updateSelectedItem(categoryIndex) }
        } else {
            Logger.d("No Exit Category Selected. Disable Exit Button")
            // An empty selection clears the stored choice before the button is disabled.
            selectedExitCategory = null
            val actionIndex = exitJobPageAdapter.items.indexOfFirst { item ->
                item is ExitJobAction
            }
            if (actionIndex > -1) { exitJobPageAdapter.setExitButtonEnabled(false) }
        }
    }

    /**
     * Category rows are always valid picks. An Other row is valid only with non-blank details, so
     * details of "  " clear the choice and disable the button. Any other row type leaves the
     * previous selection and button state as they were.
     */
    private fun updateSelectedItem(itemPageIndex: Int) {
        when (val pageItem = exitJobPageAdapter.items[itemPageIndex]) {
            is ExitJobCategory -> {
                selectedExitCategory = exitJobPageAdapter.items[itemPageIndex]
                exitJobPageAdapter.setExitButtonEnabled(true)
            }
            is ExitJobOtherCategory -> {
                // This passes only for text that is not empty and not whitespace only.
                val shouldUpdate = !pageItem.otherDetails.isNullOrBlank()
                if (shouldUpdate) {
                    selectedExitCategory = exitJobPageAdapter.items[itemPageIndex]
                    exitJobPageAdapter.setExitButtonEnabled(true)
                } else {
                    selectedExitCategory = null
                    exitJobPageAdapter.setExitButtonEnabled(false)
                }
            }
        }
    }

    /**
     * Replaces the adapter's list in place, passes the same items to updatePageItems, and then
     * rebinds every row.
     */
    override fun setPageItems(pageItems: List<Comparable<*>>) {
        exitJobPageAdapter.items.clear()
        exitJobPageAdapter.items.addAll(pageItems)
        exitJobPageAdapter.updatePageItems(pageItems)
        exitJobPageAdapter.notifyDataSetChanged()
    }

    /**
     * Returns false, so the RecyclerView still handles the same touch for scrolling and clicks.
     */
    private fun requestFocusOnTouch(view: View, event: MotionEvent): Boolean {
        findViewById<View>(R.id.requestFocus)?.requestFocus()
        return false
    }

    private fun setupRecyclerView() {
        exitJobPageAdapter = ExitJobPageAdapter(pageItems = arrayListOf(), primaryColor = getOnboardingCommunity().colorProperties.primary, itemsSelectionListener = object : AdapterHelper.ItemsSelectionListener {
            override fun onItemsSelected(items: List<Any>) {
                updateExitCategories(items)
            }
        }, callbackProvider = callbacks)

        // Two spans per row, which matches the full-row span of 2 returned by the lookup below.
        val layoutManager = GridLayoutManager(hostContext, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 1 takes a single column, every other type spans the full row
                return if (exitJobPageAdapter.getItemViewType(position) != 1) 2 else 1
            }
        }
        findViewById<RecyclerView>(ViewIds.rvExitJobPage)?.run {
            this.layoutManager = layoutManager
            addItemDecoration(ExitJobItemDecoration())
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(ViewIds.rvExitJobPage).adapter = exitJobPageAdapter
    }

    private fun handleNavigateUp(view: View) {
        // The keyboard is hidden before finishing, and the caller then gets RESULT_CANCELED.
        hideKeyboard(this)
        finishWithResult(Activity.RESULT_CANCELED)
    }

    private fun finishWithResult(surveyRequestType: Int) {
        val intent = Intent()
        // The result carries the offer the screen was launched with; the extra is null if the
        // launching intent lacked it.
        intent.putExtra("EXTRA_ARGUMENTS_DATA", getIntent().getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"))
        // surveyRequestType is used directly as the result code, for example 203 from
        // finishWithSuccess.
        setResult(surveyRequestType, intent)
        finish()
    }

}
