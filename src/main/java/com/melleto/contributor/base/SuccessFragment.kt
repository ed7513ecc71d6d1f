/*
 * Shows a success screen with a title, a message, a themed action button and a navigate-up icon;
 * both clickable views report through a listener the subclass supplies. After onCreateView
 * inflates the layout, onActivityCreated loads four string arguments, themes the button, then
 * binds the texts and click listeners. Views are cached by id until onDestroyView clears them, and
 * the cache methods are open so subclasses can replace them.
 */
package com.melleto.contributor.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melleto.contributor.ViewIds
import com.melleto.contributor.helper.view.listener.SuccessActionListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils

abstract class SuccessFragment : Fragment() {

    /**
     * Created lazily on first bind and shared by the action button and the navigate-up icon.
     */
    val clickListener by lazy { SuccessActionClickListener(this) }
    private val views = mutableMapOf<Int, View?>()

    /**
     * Overwritten by loadArguments even when the argument is missing, and then theming is skipped.
     */
    private var primaryColor: String? = "#5D38FA"
    private var message: String? = ""
    private var title: String? = ""
    private var actionText: String? = ""

    /* UI Configuration */

    private fun applyPrimaryColor() {
        primaryColor?.let {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            val primaryColorPrimary = Color.parseColor(it)

            AppUtils.applyCommunityThemeForView(findViewCached(ViewIds.btnAction) as Button, primaryColorPrimary)
        }
    }

    /* Load Arguments */

    private fun loadArguments() {
        // getString through arguments?. yields null both for a missing key and when no arguments
        // were set.
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        message = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_MESSAGE")
        title = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_TITLE")
        actionText = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_ACTION")
    }

    /* Bind Views */

    private fun bindViews() {
        (findViewCached(ViewIds.tvTitle) as TextView).text = title ?: ""
        (findViewCached(ViewIds.tvMessage) as TextView).text = message ?: ""
        (findViewCached(ViewIds.btnAction) as Button).apply {
            // Null arguments become empty strings here and in the lines above, so a missing value
            // blanks the layout's text.
            text = actionText ?: ""
            setOnClickListener(clickListener)
        }
        (findViewCached(ViewIds.ivNavigateUp) as ImageView).setOnClickListener(clickListener)
    }

    /* Response Handler */

    abstract val successActionListener: SuccessActionListener

    abstract fun setActionListener(actionListener: SuccessActionListener)

    /**
     * Only forwards to the subclass, which decides where the listener is kept;
     * successActionListener must return it when a click arrives.
     */
    fun setSuccessActionListener(successActionListener: SuccessActionListener) {
        setActionListener(successActionListener)
    }

    /* Lifecycle */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadArguments()

        applyPrimaryColor()
        bindViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_success_message, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /* View Cache */

    protected open fun clearViews() {
        views.clear()
    }

    /**
     * Returns null before onCreateView or after onDestroyView. The hard casts in bindViews then
     * throw, so binding must run only while the view exists.
     */
    protected open fun findViewCached(id: Int): View? {
        var cached = views[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                views[id] = cached
            }
        }
        return cached
    }
}
