package com.melleto.contributor.ui.feature.home.wallet.redeem.ac_points

import android.view.View
import com.melleto.contributor.base.SuccessDialogFragment
import com.melleto.contributor.helper.view.listener.ResultListener

class RedeemPointsSuccessFragment : SuccessDialogFragment() {

    private val viewCache: MutableMap<Int, View?> = hashMapOf()
    /**
     * dialogActionListener throws if read before setActionListener has assigned it.
     */
    private lateinit var dialogEventListener: ResultListener

    override val dialogActionListener: ResultListener
        get() {
            return dialogEventListener
        }

    override fun setActionListener(actionListener: ResultListener) {
        dialogEventListener = actionListener
    }

    fun clearViews() {
        viewCache.clear()
    }

    // Looks the view up in the cache first, then in the fragment's root view
    fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            // Null before the view exists or for an unknown id; null is not cached, so the lookup
            // repeats.
            view = getView()?.findViewById<View>(viewId) ?: return null
            viewCache[viewId] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so a recreated view is looked up afresh.
        clearViews()
    }
}
