/*
 * A success dialog whose action listener can be swapped in from outside, and which caches its
 * child views by id until its view is destroyed.
 */
package com.melleto.contributor.ui.feature.home.join_community

import android.view.View
import androidx.annotation.IdRes
import com.melleto.contributor.base.SuccessDialogFragment
import com.melleto.contributor.helper.view.listener.ResultListener

class ExistingCommunityMemberFragment : SuccessDialogFragment() {

    val viewCache = mutableMapOf<Int, View>()
    /**
     * Starts as a no-op listener, so dialogActionListener has a value before setActionListener is
     * called.
     */
    private var resultListener: ResultListener = EmptyResultListener()

    override val dialogActionListener: ResultListener
        get() {
            return resultListener
        }

    override fun setActionListener(resultListener: ResultListener) {
        this.resultListener = resultListener
    }

    fun clearViews() = viewCache.clear()

    fun findCachedView(@IdRes id: Int): View? {
        return when (val view = viewCache[id]) {
            null -> {
                val v = this.view?.findViewById<View>(id)
                // Only found views are cached, so a miss is looked up again on the next call.
                if (v != null) viewCache[id] = v
                v
            }
            else -> view
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache stops views from a destroyed layout being returned after the view is
        // recreated.
        clearViews()
    }
}
