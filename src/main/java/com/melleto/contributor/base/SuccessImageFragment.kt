/*
 * Shows a success screen with an optional image, a title, a message, a themed action button and a
 * navigate-up icon; both clickable views report through a listener the subclass supplies. After
 * onCreateView inflates the layout, onActivityCreated loads the arguments, themes the button, then
 * binds the image, texts and click listeners in that order. Views are looked up once and cached by
 * id until onDestroyView clears the cache, so lookups only work while the view exists.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.melleto.contributor.ViewIds
import com.melleto.contributor.helper.view.listener.SuccessActionListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils

abstract class SuccessImageFragment : Fragment() {

    /**
     * Lazy, so one listener is created on first bind and shared by both clickable views.
     */
    val clickListener by lazy { SuccessImageActionClickListener(this) }
    private val views = mutableMapOf<Int, View?>()

    private var primaryColor: String? = "#5D38FA"
    /**
     * Starts at -1, but loadArguments reassigns it unconditionally, leaving either a nonzero
     * resource id or null.
     */
    private var imageRes: Int? = -1
    private var message: String? = ""
    private var title: String? = ""
    private var actionText: String? = ""

    /* UI Configuration */

    private fun applyPrimaryColor() {
        primaryColor?.let {
            // Color.parseColor throws IllegalArgumentException for unparseable text; a null color,
            // including a missing argument, skips theming.
            val primaryColorPrimary = Color.parseColor(it)

            AppUtils.applyCommunityThemeForView(findViewCached(ViewIds.btnAction) as Button, primaryColorPrimary)
        }
    }

    /* Load Arguments */

    private fun loadArguments() {
        // A missing key or absent arguments gives null for each of these strings.
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        message = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_MESSAGE")
        title = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_TITLE")
        actionText = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_ACTION")
        // getInt returns 0 for a missing key, so 0 and no arguments both leave imageRes null.
        imageRes = arguments?.getInt("EXTRA_ARGUMENTS_SUCCESS_IMAGE")?.takeIf { it != 0 }
    }

    /* Bind Views */

    private fun bindViews() {
        // A null imageRes keeps whatever image the layout declares. Otherwise the drawable is
        // loaded through the host activity, which must be a BaseActivity or the cast throws.
        imageRes?.let {
            (findViewCached(ViewIds.ivSuccess) as ImageView).setImageDrawable(ContextCompat.getDrawable(activity as BaseActivity, it))
        }
        (findViewCached(ViewIds.tvTitle) as TextView).text = title ?: ""
        (findViewCached(ViewIds.btnAction) as Button).apply {
            // A missing action text becomes an empty string, clearing any layout text; the title
            // and message do the same.
            text = actionText ?: ""
            setOnClickListener(clickListener)
        }
        (findViewCached(ViewIds.tvMessage) as TextView).text = message ?: ""
        (findViewCached(ViewIds.ivNavigateUp) as ImageView).setOnClickListener(clickListener)
    }

    /* Response Handler */

    abstract val successActionListener: SuccessActionListener

    abstract fun setActionListener(actionListener: SuccessActionListener)

    /**
     * Only forwards to the subclass's setActionListener; successActionListener must return that
     * listener by the time a click arrives.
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
        return inflater.inflate(R.layout.fragment_success_image_message, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /* View Cache */

    private fun clearViews() {
        views.clear()
    }

    /**
     * Views that are not found are not cached, so a lookup made before onCreateView does not block
     * later ones. The hard casts in bindViews throw if an id is missing from the layout.
     */
    protected fun findViewCached(id: Int): View? {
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
