/*
 * Provides the shared base for the app's fragments. It inflates the layout a subclass names,
 * records a screen view, runs coroutines on the main thread tied to the fragment, and routes
 * loader, snackbar, focus and keyboard helpers through the hosting BaseActivity. On attach it
 * checks that the host is a BaseActivity, and the later casts of activity in the helpers rely on
 * that check. It observes the process lifecycle from onActivityCreated until onDestroy, marks the
 * app as backgrounded on process stop and calls onForegrounded from the next onResume.
 */
package com.melleto.contributor.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.ext.IntentConfigurers
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.runIf
import com.melleto.contributor.ext.showThemedSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.maintenance.MaintenanceActivity
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import logging.Logger
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Fragment(), CoroutineScope, LifecycleObserver, FragmentContract<FragmentContractActions> {
    /**
     * Parent of every coroutine launched in this scope; cancelling it in onDestroy cancels them
     * all, and once cancelled the scope starts no new work.
     */
    private val coroutineJob: CompletableJob = Job()

    protected var contract: FragmentContract<FragmentContractActions>? = null

    /**
     * Pairs the fragment's job with the main dispatcher, so launched coroutines run on the UI
     * thread unless they switch context.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineJob + Dispatchers.Main

    /**
     * Coroutine context of this fragment's scope
     */
    val scopeContext: CoroutineContext
        get() = coroutineContext

    /**
     * To monitor if the app went to the background
     */
    var inBackground = false

    /**
     * Emptied by clearViews when the view is destroyed, so no entry outlives the layout it came
     * from.
     */
    private var viewCache = mutableMapOf<Int, View>()

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Screen name tracked as a screen view, or null to skip tracking
     */
    abstract fun getScreenName(): String?

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The process-wide lifecycle reports ON_STOP when the whole app leaves the foreground, not
        // when only this fragment stops; the observer is removed again in onDestroy.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // This runs from onActivityCreated, so a screen view is recorded each time that callback
        // fires for the fragment.
        trackScreenView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs on attach, so a host that is not a BaseActivity fails at once instead of at the
        // first loader or keyboard helper call.
        checkContractInterface()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        Logger.debug("Coroutine Cleanup")
        // Cancels the scope's job once; the guard skips the call if the job is already cancelled.
        runIf(!coroutineJob.isCancelled) { coroutineJob.cancel() }
    }

    override fun onDetach() {
        super.onDetach()

        // Clears the reference set in checkContractInterface so it does not outlive the
        // attachment.
        contract = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Stays true while the app is in the background; onResume reads the flag and resets it.
        inBackground = true
    }

    override fun onResume() {
        super.onResume()

        // Example: the user presses home, so process ON_STOP sets the flag, and then returns; the
        // first onResume sees true, resets it and calls onForegrounded once, while later resumes
        // without backgrounding skip it.
        if (inBackground) {
            inBackground = false
            onForegrounded()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Convenience Method to show loader from from fragment
     * */
    open fun showLoader() {
        // Acts only while the fragment is visible, so a hidden fragment does not toggle the
        // activity-wide loader.
        if (isVisible) (activity as BaseActivity).setLoadingVisible(true)
    }

    /**
     * Convenience Method to hide loader from fragment
     * */
    open fun hideLoader() {
        if (isVisible) (activity as BaseActivity).setLoadingVisible(false)
    }

    /**
     * Convenience method to trigger focus change and eventually remove focus from all focused
     * UI elements in the Layout
     */
    fun requestFocusView() {
        // Relies on the activity layout containing a view with id requestFocus; a missing view or
        // a null activity throws.
        val requestFocus = activity?.findViewById<ViewGroup>(R.id.requestFocus)
            ?: throw IllegalStateException("Focus View Not Present")
        requestFocus.requestFocus()
    }

    /**
     * Open Maintenance Screen
     */
    fun showMaintenanceScreen() {
        Logger.debug("Showing Maintenance Screen From ${javaClass.simpleName}")

        // Requires an attached fragment, since context is null otherwise and the non-null
        // assertion throws.
        val intent = Intent(this.context!!, MaintenanceActivity::class.java)
        IntentConfigurers.configure(intent)
        // request code of the maintenance screen
        startActivityForResult(intent, 116, null)
    }


    fun attachHideKeyboardListener(view: View) {
        // On each touch the listener hides the keyboard and moves focus to the activity's
        // requestFocus view, without consuming the event.
        view.setOnTouchListener(::hideKeyboardOnTouch)
    }

    open fun showSnackbar(content: String) {
        (activity as? BaseActivity)?.getOnboardingCommunity()?.colorProperties?.primary?.let {
            view?.showThemedSnackbar(content, primary = it)
        } ?: run {
            view?.showThemedSnackbar(content)
        }
    }

    fun attachClearFocusListener(view: View) {
        view.setOnTouchListener(::clearFocusOnTouch)
    }

    private fun trackScreenView() {
        // A null screen name skips tracking; otherwise the name is sent as the SCREEN_NAME
        // parameter of a VIEW_SCREEN event.
        getScreenName()?.let {
            AnalyticsManager.get(requireContext())
                .trackEvent("VIEW_SCREEN", "SCREEN_NAME", it)
        }
    }

    private fun checkContractInterface() {
        try {
            // The cast targets the interface this class declares, so contract ends up referring to
            // the fragment itself.
            this.contract = this as FragmentContract<FragmentContractActions>
            // The IllegalStateException this may throw is not a ClassCastException, so it reaches
            // the general catch below and is rethrown wrapped in a plain Exception.
            checkBaseActivity()
        } catch (ex: ClassCastException) {
            throw IllegalStateException(
                this@BaseFragment.javaClass.simpleName + " does not implement "
                    + this@BaseFragment.javaClass.simpleName + "'s contract interface.", ex
            )
        } catch (e: Exception) {
            throw Exception("Exception occured" + e.message, e)
        }
    }

    private fun checkBaseActivity() {
        if (activity !is BaseActivity) {
            throw IllegalStateException(activity!!.javaClass.simpleName + " does not implement App Base Activity")
        }
    }

    open fun onForegrounded() {
        /*for child*/
    }

    open fun clearViews() {
        // Subclasses that override this should call super so the cache is still emptied when the
        // view is destroyed.
        viewCache.clear()
    }

    private fun hideKeyboardOnTouch(view: View, event: MotionEvent): Boolean {
        hideKeyboard((activity as BaseActivity))
        // to remove focus from all edit text, it should be selectable view
        requestFocusView()
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false
    }

    private fun clearFocusOnTouch(view: View, event: MotionEvent): Boolean {
        hideKeyboard((activity as BaseActivity))
        // remove focus from all touchable views
        view.touchables?.forEach { it.clearFocus() }
        return false
    }
}
