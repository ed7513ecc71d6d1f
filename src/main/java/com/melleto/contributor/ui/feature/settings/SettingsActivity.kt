/*
 * Hosts the settings screen. On a fresh start it adds a SettingsFragment to the main container,
 * and after recreation it finds the surviving fragments again by tag and by container. A
 * ViewFlipper switches between the main content (child 0) and an error page (child 1). showError
 * builds an ErrorFragment in the error container and flips to it with a bottom-up animation, while
 * showMainContent flips back. currentFragment follows whatever sits in the main container, so the
 * error page's retry action can ask that fragment to reload.
 */
package com.melleto.contributor.ui.feature.settings

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.error.ErrorActionListener
import com.melleto.contributor.ui.feature.error.ErrorFragment

class SettingsActivity : BaseActivity() {

    /**
     * Filled only by findViewCached. It maps a view id to the view found for it and is never
     * cleared in this class.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val self: SettingsActivity = this
    private var settingsFragment: SettingsFragment? = null
    private lateinit var errorFragment: ErrorFragment

    /**
     * Changed only when a fragment goes into flContent. Showing the error page in flError leaves
     * it on the content fragment that a retry should refresh.
     */
    var currentFragment: Fragment? = null

    /**
     * Built on first use, then shared by every error page this activity shows.
     */
    val errorListener: ErrorActionListener by lazy { ErrorActionHandler(this) }

    override fun isFlipperEnabled(): Boolean {
        return true
    }

    override fun isChildCountChecked(): Boolean {
        return true
    }

    /**
     * After the back stack is popped, the fragment shown in the main container becomes the current one again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // If the container is empty after the pop, currentFragment keeps its old value.
        supportFragmentManager.findFragmentById(R.id.flContent)?.let {
            currentFragment = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // A recreated activity (e.g. after a language change) has its fragments back already.
        if (savedInstanceState == null) loadSettingsFragment() else supportFragmentManager.run {
            // The safe cast yields null instead of throwing when no fragment with that tag was
            // restored.
            settingsFragment = findFragmentByTag(SettingsFragment::class.java.simpleName) as? SettingsFragment
            currentFragment = findFragmentById(R.id.flContent)
        }
    }

    private fun setupToolbar() {
        (findViewCached(ViewIds.ivNavigateUp) as ImageView).setImageResource(R.drawable.ic_close)
        (findViewCached(ViewIds.tvToolbarTitle) as TextView).text =
            getString(R.string.label_settings_toolbar_title)
        (findViewCached(ViewIds.tvToolbarAction) as TextView).visibility = View.GONE
        (findViewCached(ViewIds.tvToolbarTitle) as TextView).visibility = View.VISIBLE
        (findViewCached(ViewIds.ivNavigateUp) as ImageView).setOnClickListener(this::onNavigateUpClick)
    }

    /**
     * Called when the user clicks the close button in the toolbar.
     *
     * @param view  - a click source.
     */
    private fun onNavigateUpClick(view: View) {
        onBackPressed()
    }

    private fun loadSettingsFragment() {
        val fragment = SettingsFragment().apply {
            arguments = bundleOf()
        }
        settingsFragment = fragment
        currentFragment = fragment

        addFragment(
            fragment,
            SettingsFragment::class.java.simpleName,
            R.id.flContent
        )
    }

    /**
     * Example: for a fragment class named X, the tag is "SettingsFragment_X_TAG". Only the
     * flContent container updates currentFragment.
     */
    fun showFragment(fragment: Fragment, viewType: Int, addToBackStack: Boolean = true) {
        if (viewType == R.id.flContent) {
            currentFragment = fragment
        }
        replaceFragment(
            fragment,
            SettingsFragment::class.java.simpleName + "_" + fragment.javaClass.simpleName + "_TAG",
            viewType,
            addToBackStack = addToBackStack
        )
    }

    fun showError(errorType: Int) {
        // Only type 1, the network error, is handled. Any other value shows nothing.
        when (errorType) {
            1 -> {
                val errorTitle: String = getString(R.string.label_error_page_title)
                val errorBody: String = getString(R.string.label_error_page_message)
                val errorActionLabel: String = getString(R.string.action_error_page)
                // The community's primary color is passed on as the colour of the action text.
                val bodyTextColor = getOnboardingCommunity()
                    .colorProperties.primary

                showErrorPage(
                    1,
                    errorTitle,
                    errorBody,
                    R.drawable.ic_network_error,
                    errorActionLabel,
                    bodyTextColor
                )
            }
        }
    }

    fun showErrorPage(
        type: Int,
        title: String,
        body: String,
        imageDrawable: Int,
        actionText: String,
        actionTextColor: String
    ) {
        errorFragment = ErrorFragment().apply {
            arguments = bundleOf(
                "EXTRA_ARGUMENTS_ERROR_TITLE" to title,
                "EXTRA_ARGUMENTS_ERROR_BODY" to body,
                "EXTRA_ARGUMENTS_ERROR_IMAGE" to imageDrawable,
                "EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE" to type,
                "EXTRA_ARGUMENTS_ERROR_ACTION" to actionText,
                "EXTRA_ARGUMENTS_ERROR_ACTION_PRIMARY_COLOR" to actionTextColor
            )
        }
        // Shows the toolbar above the error page. showMainContent hides it again.
        findViewCached(ViewIds.toolbar)!!.visibility = View.VISIBLE
        errorFragment.setRetryCallback(errorListener)
        // Goes into flError rather than flContent, so currentFragment is left alone, and it is not
        // added to the back stack.
        showFragment(errorFragment, R.id.flError, false)
        (findViewCached(ViewIds.vfParent) as ViewFlipper).animation =
            AnimationUtils.loadAnimation(getHostContext(), R.anim.bottom_up)
        (findViewCached(ViewIds.vfParent) as ViewFlipper).displayedChild = 1
    }

    fun showMainContent() {
        findViewCached(ViewIds.toolbar)!!.visibility = View.GONE
        (findViewCached(ViewIds.vfParent) as ViewFlipper).displayedChild = 0
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_settings
    }

    override fun getContainerResId(): Int {
        return R.id.rlSettings
    }

    override fun getScreenName(): String {
        return "SETTINGS_SCREEN"
    }

    override fun getHostContext(): SettingsActivity {
        return self
    }

    /**
     * Looks up a view by id, remembering views that were found.
     */
    fun findViewCached(id: Int): View? {
        // On a cache miss it falls back to findViewById and stores only non-null results, so an id
        // with no view is looked up again on each call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Error action handler for the settings screen.
     *
     * @property activity - a host activity.
     */
    private inner class ErrorActionHandler(
        private val activity: SettingsActivity
    ) : ErrorActionListener {

        override fun onErrorAction(type: Int) {
            when (type) {
                // Type 1 matches the flow type that showError puts in the error page's arguments.
                // The current content fragment is told to reload through onForegrounded, and
                // fragments that are not BaseFragment are skipped.
                1 -> (activity.currentFragment as? BaseFragment)?.onForegrounded()
            }
        }
    }
}
