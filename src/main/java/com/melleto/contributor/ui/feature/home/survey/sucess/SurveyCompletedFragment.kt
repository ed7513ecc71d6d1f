package com.melleto.contributor.ui.feature.home.survey.sucess

import android.view.View
import com.melleto.contributor.base.SuccessFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener

class SurveyCompletedFragment : SuccessFragment() {

    private val viewCache: MutableMap<Int, View?> = hashMapOf()
    /**
     * successActionListener throws if read before setActionListener has assigned it.
     */
    private lateinit var actionListener: SuccessActionListener

    override val successActionListener: SuccessActionListener
        get() = actionListener

    override fun setActionListener(actionListener: SuccessActionListener) {
        this.actionListener = actionListener
    }

    override fun clearViews() {
        viewCache.clear()
    }

    // Looks the view up in the cache first, then in the fragment's root view
    override fun findViewCached(viewId: Int): View? {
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
