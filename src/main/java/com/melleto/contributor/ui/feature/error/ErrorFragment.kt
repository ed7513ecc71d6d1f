/*
 * Shows an error screen whose title, body, image, button label, button color and flow type all
 * come from the fragment's arguments. onCreate copies them into fields, and onViewCreated attaches
 * the refresh listener, fills the views and reports a screen view. Views are looked up through a
 * cache that onDestroyView empties, so a recreated view hierarchy is looked up again. The retry
 * listener is set from outside and is read back, together with the flow type, by
 * RefreshClickListener when the button is clicked.
 */
package com.melleto.contributor.ui.feature.error

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.melleto.contributor.ViewIds
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.setDrawableRes
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

class ErrorFragment : Fragment() {

    private var errorTitle: String? = null
    private var errorBody: String? = null

    @DrawableRes
    private var imageRes: Int? = null
    private var actionText: String? = null
    private var navigationFlowType: Int? = null
    private var actionPrimaryColor: String? = null

    private var retryCallback: ErrorActionListener? = null
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Built on first use in onViewCreated and kept for the fragment's lifetime, so each recreated
     * view gets the same listener instance.
     */
    private val clickListener: View.OnClickListener by lazy { RefreshClickListener(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments every field stays null.
        arguments?.let {
            errorTitle = it.getString("EXTRA_ARGUMENTS_ERROR_TITLE")
            errorBody = it.getString("EXTRA_ARGUMENTS_ERROR_BODY")
            // getInt returns 0 for an absent key, so imageRes is never null once arguments exist.
            imageRes = it.getInt("EXTRA_ARGUMENTS_ERROR_IMAGE")
            actionText = it.getString("EXTRA_ARGUMENTS_ERROR_ACTION")
            // An absent flow type also reads as 0, which trackFraudScreen reports as the fraud
            // page.
            navigationFlowType = it.getInt("EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE")
            actionPrimaryColor = it.getString("EXTRA_ARGUMENTS_ERROR_ACTION_PRIMARY_COLOR")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnRefresh = findViewCachedById(ViewIds.btnRefresh) as Button
        btnRefresh.setOnClickListener(clickListener)

        populateViews()
        trackFraudScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache holds views of the hierarchy being destroyed; without clearing it, the next
        // onViewCreated would get those old views instead of the new ones.
        clearViewCache()
    }

    private fun populateViews() {
        val tvTitle = findViewCachedById(ViewIds.tvTitle) as TextView
        tvTitle.text = errorTitle

        val tvBody = findViewCachedById(ViewIds.tvBody) as TextView
        tvBody.text = errorBody

        val btnRefresh = findViewCachedById(ViewIds.btnRefresh) as Button

        // A 5 dp rounded rectangle filled with the parsed argument color, whose ripple is the same
        // color passed through ColorUtils2.blend with 0.2.
        val gradient = DrawableBuilder()
            .rectangle()
            .cornerRadius(5.dpToPx(activity as BaseActivity))
            .solidColor(Color.parseColor(actionPrimaryColor))
            .ripple()
            .rippleColor(
                ColorUtils2.blend(
                    Color.parseColor(actionPrimaryColor),
                    0.2
                )
            ).build()

        btnRefresh.background = gradient

        (findViewCachedById(ViewIds.btnRefresh) as Button).text = actionText

        val imageView = findViewCachedById(ViewIds.tvTitle) as TextView

        imageView.setDrawableRes(imageRes!!)
    }

    /**
     * Read by RefreshClickListener when the refresh button is clicked.
     */
    internal fun getNavigationFlowType(): Int? {
        return navigationFlowType
    }

    internal fun getRetryCallback(): ErrorActionListener? {
        return retryCallback
    }

    // Flow type 0 is reported as the fraud page screen view.
    fun trackFraudScreen() {
        // Nothing is tracked when no flow type was read or it is nonzero.
        this.navigationFlowType?.let {
            if (it == 0) {
                AnalyticsManager.get(requireContext()).trackEvent(
                    "VIEW_SCREEN",
                    "SCREEN_NAME",
                    "FRAUD_PAGE"
                )
            }
        }
    }

    // Looks up a view in the fragment's root and caches it until the view is destroyed.
    fun findViewCachedById(viewId: Int): View? {
        var foundView = viewCache[viewId]
        // A view that is missing, or a lookup before the view exists, returns null and is not
        // cached, so a later call looks again.
        if (foundView == null) {
            val rootView = view ?: return null
            foundView = rootView.findViewById(viewId) ?: return null
            viewCache[viewId] = foundView
        }
        return foundView
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Replaces any earlier listener; until this is called, refresh clicks do nothing.
     */
    fun setRetryCallback(errorRetry: ErrorActionListener) {
        try {
            this.retryCallback = errorRetry
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }
}
