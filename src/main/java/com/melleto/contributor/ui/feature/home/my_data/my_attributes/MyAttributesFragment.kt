/*
 * Shows the user's profile attributes grouped by category in a RecyclerView, with a search box
 * that filters the list once typing pauses and two counters for categories and attributes. The
 * presenter is built in onActivityCreated and hands data back through showCategorizedAttributes,
 * which flattens it into the adapter and sets the counters after the list has been laid out. A
 * search edit cancels any pending timer and schedules a SearchTask; that task posts a
 * FilterRunnable to the main thread, and the adapter's callback then updates the counters and
 * scrolls to the top. bindSearchListeners reads searchView and searchInput, which are set in
 * bindViews, so it attaches nothing to the input unless bindViews ran first.
 */
package com.melleto.contributor.ui.feature.home.my_data.my_attributes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.CategorizedProfileAttributes
import com.melleto.contributor.data.entity.ProfileAttribute
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.ProfileStatsView
import com.melleto.contributor.helper.view.SearchView
import com.melleto.contributor.helper.view.decorator.SpacingItemDecoration
import com.melleto.contributor.production.R
import kotlinx.coroutines.runBlocking
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class MyAttributesFragment : BaseFragment(), MyAttributesView {

    /**
     * Assigned in onActivityCreated; any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: MyAttributesPresenter

    private var statsPadding: Int = 0
    private var statsSpacing: Float = 0.toFloat()
    private var searchView: SearchView? = null
    private var searchInput: EditText? = null
    private lateinit var profileAttributesAdapter: ProfileAttributesAdapter
    override fun getLayoutId(): Int =
        R.layout.fragment_my_attributes
    override fun getScreenName(): String =
        "MY_ATTRIBUTES_DETAILS"
    /**
     * Holds the pending search; it is replaced on each edit and cancelled on each text change and
     * in onStop.
     */
    private var searchTimer: Timer? = null
    /**
     * Maps a view id to its view; it is cleared in onDestroyView so views from a destroyed layout
     * are not reused.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Passed as the first animation attribute of the stats views, not used as a search delay.
     */
    private val searchDelayIdle = 750L

    private val animationDuration = 6

    private val animationOffset = 12

    private val animationTranslation = -32

    private val animationScaleX = 1.0f

    private val animationScaleY = 1.0f

    private val animationAlpha = 0.5f

    /**
     * Debounce in milliseconds: typing "r", "e", "d" quickly cancels the first two timers, so the
     * filter runs once, 600 ms after the "d".
     */
    private var searchDelay = 600L

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter = MyAttributesPresenterImpl(
                this, scopeContext,
                AppComponent.provideProfileRepository(requireActivity()),
                AppComponent.provideAttributeRepository(requireActivity())
        )
        // The bare language code of the device locale, for example "en" for English (US).
        val lang = Locale.getDefault().language
        presenter.setLanguage(lang)
    }

    override fun onStop() {
        super.onStop()
        // Cancelling discards any scheduled search, so no filter is posted after the fragment
        // stops.
        searchTimer?.cancel()
    }

    override fun bindViews() {
        setupAdapter()

        // Color.parseColor throws IllegalArgumentException on a malformed color string, and the !!
        // throws if the container is missing from the layout.
        findCachedView(ViewIds.rlStatsSearchContainer)!!.setBackgroundColor(Color.parseColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary))

        // Configure search view and input
        searchView = view?.findViewById<SearchView>(R.id.svMyAttributes)
        searchInput = searchView?.findViewById<EditText>(R.id.search_input_text)
        searchView?.setPrimaryColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
        searchView?.setAnchoredView(0)

        // Configure search count labels
        val llAttributeContainer = findCachedView(ViewIds.llAttributeContainer) as LinearLayout
        // Only ProfileStatsView children get the color and animation settings; other children are
        // left as they are.
        llAttributeContainer.children.forEach { contentView ->
            if (contentView is ProfileStatsView) {
                contentView.setPrimaryColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
                contentView.setExpandCollapseAnimationAttributes(
                        searchDelayIdle,
                        animationScaleY,
                        animationAlpha,
                        statsPadding,
                        animationTranslation,
                        animationScaleX,
                        statsSpacing
                )
            }
        }
    }

    override fun bindSearchListeners() {
        val svSearch: EditText? = searchView?.findViewById(R.id.search_input_text)

        svSearch?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // TextView calls every watcher's onTextChanged before any afterTextChanged, so this
            // cancel always runs before the second watcher schedules the new task.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    searchTimer?.cancel()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Filter the list once typing has paused for the search delay
        svSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // A new Timer is needed each time because a cancelled Timer cannot schedule
                // further tasks.
                searchTimer = Timer()
                val task = SearchTask(s)
                // The task runs on the Timer's own background thread, not the main thread.
                searchTimer?.schedule(task, searchDelay)
            }
        })

        // Gaining focus shows the keyboard and losing it hides the keyboard.
        searchInput?.setOnFocusChangeListener { view, hasFocus -> onSearchFocusChanged(view, hasFocus) }

        findCachedView(ViewIds.ivClose)!!.setOnClickListener { view -> onCloseClicked(view) }

    }

    private fun onCloseClicked(view: View) {
        (activity as? BaseActivity)?.onBackPressed()
    }

    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        updateSoftInput(hasFocus)
    }

    /**
     * A single instance, so removeCallbacks in updateSoftInput can cancel the exact Runnable that
     * was posted.
     */
    private val focusRunnable = Runnable { showKeyboard() }

    /**
     * Waits until the list has a measured size and then sets both counters and hides the loader;
     * before that it stays registered and checks again on every layout pass.
     */
    private class LayoutListener(private val listenedView: View,
                                 private val fragment: MyAttributesFragment,
                                 private val categoryCount: Int,
                                 private val attributeCount: Int) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            if (listenedView.measuredWidth > 0 && listenedView.measuredHeight > 0) {
                // Removed first, so the counters are set only once per registration.
                listenedView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val rv = listenedView as RecyclerView
                val statsCategories = fragment.findCachedView(ViewIds.statsCategories) as ProfileStatsView
                statsCategories.setStats(categoryCount, fragment.getString(R.string.label_profile_categories_desc))
                val statsAttributes = fragment.findCachedView(ViewIds.statsAttributes) as ProfileStatsView
                statsAttributes.setStats(attributeCount, fragment.getString(R.string.label_profile_attributes_desc))

                fragment.hideLoader()
            }
        }
    }

    private fun showKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.showSoftInput(searchInput, 0)
    }

    /**
     * Builds one flat list in which each category name String is followed by that category's
     * items; for example, categories with 3 and 2 items give 7 rows, with categoryCount 2 and
     * attributeCount 5.
     */
    override fun showCategorizedAttributes(categorizedProfileItems: List<CategorizedProfileAttributes>) {
        var categoryCount = 0
        var attributeCount = 0

        // Cleared first, so each call replaces the rows instead of appending to them.
        profileAttributesAdapter.items.clear()
        for (attr in categorizedProfileItems) {
            profileAttributesAdapter.items.add(attr.categoryName)
            categoryCount++

            profileAttributesAdapter.setCategories(categorizedProfileItems)

            for (categoryItem in attr.categoryItems) {
                profileAttributesAdapter.items.add(categoryItem)
                attributeCount++
            }
        }
        profileAttributesAdapter.notifyDataSetChanged()

        val rvCategorizedItems = findCachedView(ViewIds.rvCategorizedProfileItems) as RecyclerView
        // Each call registers a new one-shot listener, so the counters follow the latest data once
        // it has been laid out.
        rvCategorizedItems.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(
                rvCategorizedItems, this,
                categoryCount,
                attributeCount))
    }

    /**
     * The adapter starts with an empty list that showCategorizedAttributes fills; its callback
     * receives the list produced by a filter pass.
     */
    private fun setupAdapter() {
        val data = mutableListOf<Any>()

        val categoryColor = Color.parseColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
        profileAttributesAdapter = ProfileAttributesAdapter(data,
                categoryColor,
                { newList ->
                    // Update counters
                    val statsCategories = findCachedView(ViewIds.statsCategories) as ProfileStatsView
                    // String rows are category headers and ProfileAttribute rows are attributes,
                    // matching how showCategorizedAttributes builds the list.
                    statsCategories.updateCount(newList.filterIsInstance<String>().size)
                    val statsAttributes = findCachedView(ViewIds.statsAttributes) as ProfileStatsView
                    statsAttributes.updateCount(newList.filterIsInstance<ProfileAttribute>().size)

                    // Scroll back to the top unless already there
                    val firstItem = ((findCachedView(ViewIds.rvCategorizedProfileItems) as RecyclerView?)!!.layoutManager as LinearLayoutManager)
                            .findFirstCompletelyVisibleItemPosition()

                    // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully
                    // visible, so the list also scrolls to the top in that case.
                    if (firstItem != 0) {
                        (findCachedView(ViewIds.rvCategorizedProfileItems) as RecyclerView?)?.smoothScrollToPosition(0)
                    }
                })

        // Find and setup RecyclerView
        val rvCategorizedItems = findCachedView(ViewIds.rvCategorizedProfileItems) as RecyclerView?
        rvCategorizedItems?.let {
            // Vertical and not reversed, so position 0 is at the top.
            it.layoutManager = LinearLayoutManager(activity as BaseActivity, LinearLayoutManager.VERTICAL, false)
            it.addItemDecoration(SpacingItemDecoration(activity as BaseActivity, R.dimen.view_spacing_small))
        }

        (findCachedView(ViewIds.rvCategorizedProfileItems) as RecyclerView).adapter = profileAttributesAdapter
    }

    private fun updateSoftInput(show: Boolean) {
        if (show) {
            // Posting defers the keyboard request until after the focus change has been handled.
            searchInput?.post(focusRunnable)
        } else {
            // A show request that is still queued is removed first, so it cannot reopen the
            // keyboard after this hide.
            searchInput?.removeCallbacks(focusRunnable)
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

            imm?.hideSoftInputFromWindow(searchInput?.windowToken, 0)
        }
    }

    // Looks a view up by id and caches it once found
    fun findCachedView(id: Int): View? {
        // Only found views are stored; when the view is not created or the id is missing it
        // returns null, and the next call looks the view up again.
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    override fun showMessage(message: String) {
        // The loader is hidden before the snackbar, so a message ends the loading state.
        hideLoader()
        view?.showSnackbar(message, color = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
    }

    override fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    internal class FilterRunnable(private val editable: Editable?,
                                  private val fragment: MyAttributesFragment) : Runnable {

        override fun run() {
            // A null editable becomes an empty query, and "  red " becomes "red".
            val s = editable?.trim() ?: ""

            // If the adapter returns no filter, nothing happens.
            fragment.profileAttributesAdapter.filter?.filter(s)
        }
    }

    /**
     * An inner class, so the task can reach the fragment's view from the Timer thread.
     */
    internal inner class SearchTask(private val text: Editable?) : TimerTask() {

        override fun run() {
            runBlocking {
                // post hands the filter to the view's main thread; if the view is already gone,
                // view is null and nothing is posted.
                view?.post(FilterRunnable(text, this@MyAttributesFragment))
            }
        }
    }
}
