/*
 * Dialog base that inflates the subclass's layout, requires a BaseActivity host once attached, and
 * routes showLoading and hideLoading to that activity's loading overlay. Coroutines launched on it
 * run on the main dispatcher under a SupervisorJob, which is cancelled for good in onDestroy.
 */
package com.melleto.contributor.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.melleto.contributor.ext.whenTrue
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import logging.Logger

abstract class BaseDialogFragment : DialogFragment(), CoroutineScope, FragmentContract<FragmentContractActions> {

    private var contract: FragmentContract<FragmentContractActions>? = null
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val scopeContext: CoroutineContext
        get() = coroutineContext

    /**
     * The cast relies on the BaseActivity check made in onAttach; after detach, activity is null
     * and the cast throws.
     */
    open fun showLoading()
    {
        (activity as BaseActivity).setLoadingVisible(true)
    }

    open fun hideLoading()
    {
        (activity as BaseActivity).setLoadingVisible(false)
    }

    /**
     * A failure from checkActivityType reaches the second catch and is rethrown as a plain
     * Exception wrapping it.
     */
    private fun attachContract() {
        try {
            contract = this as FragmentContract<FragmentContractActions>
            checkActivityType()
        } catch (classCastException: ClassCastException) {
            throw IllegalStateException(
                "${this::class.java.simpleName} does not implement ${this::class.java.simpleName}'s contract interface.",
                classCastException
            )
        } catch (exception: Exception) {
            throw Exception("Exception occured" + exception.message, exception)
        }
    }

    private fun checkActivityType() {
        // Runs after super.onAttach, so activity refers to the host; a null activity would fail
        // this check and activity!! would then throw NullPointerException.
        if (activity !is BaseActivity) {
            throw IllegalStateException("${activity!!::class.java.simpleName} does not implement App Base Activity")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachContract()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the fragment keeps no contract reference between attachments.
        contract = null
    }

    override fun onStop() {
        super.onStop()
        // Only the running children are cancelled; the job stays active, so coroutines launched
        // after the dialog is shown again still run.
        scopeContext.cancelChildren(CancellationException("Cancelling due to show hide"))
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("Coroutine Cleanup")
        // Skips cancelling when the job is already cancelled.
        job.isCancelled.not().whenTrue { job.cancel() }
    }

    /**
     * Emptied in onDestroyView so it holds no views from a destroyed hierarchy.
     */
    private var viewCache = mutableMapOf<Int, View?>()
    private fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
