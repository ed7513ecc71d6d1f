/*
 * Abstract fragment that shows a social-connect success screen from its arguments: an optional
 * image, a title, a message and one action button. onActivityCreated reads the arguments, tints
 * the button with the primary color, then fills the views and attaches the click listener. Theming
 * and binding depend on the fields that readArguments sets, so that order must hold. Views are
 * fetched through findView's cache, which is emptied in onDestroyView, and subclasses supply the
 * SuccessActionListener that the button reports to.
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

abstract class SocialConnectSuccessFragment : Fragment() {

    private var views = mutableMapOf<Int, View>()
    /**
     * readArguments overwrites this even when the argument is absent, and a null color skips
     * theming.
     */
    private var primaryColor: String? = "#5D38FA"
    private var successImage: Int? = -1
    private var successMessage: String? = ""
    private var successTitle: String? = ""
    private var successAction: String? = ""
    /**
     * The JvmName avoids a JVM clash between this property's getter and getClickListener.
     */
    @get:JvmName("lazyClickListener") private val clickListener: SocialConnectSuccessClickListener by lazy {
        SocialConnectSuccessClickListener(this)
    }

    abstract fun bindActionListener(successActionListener: SuccessActionListener)

    fun applyTheme() {
        // Color.parseColor throws on a string it cannot parse.
        primaryColor?.let { Color.parseColor(it) }?.let {
            val btnAction = findView<Button>(ViewIds.btnAction)!!
            AppUtils.applyCommunityThemeForView(btnAction, it)
        }
    }

    fun readArguments() {
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        successMessage = arguments?.getString(
            "EXTRA_ARGUMENTS_SUCCESS_MESSAGE"
        )

        successTitle = arguments?.getString(
            "EXTRA_ARGUMENTS_SUCCESS_TITLE"
        )

        successAction = arguments
            ?.getString("EXTRA_ARGUMENTS_SUCCESS_ACTION")

        // getInt yields 0 for a missing key, so 0 and no arguments both leave successImage null,
        // which skips the image.
        successImage = arguments?.getInt("EXTRA_ARGUMENTS_SUCCESS_IMAGE")?.takeIf { it != 0 }
    }

    abstract fun getActionListener(): SuccessActionListener

    fun bindViews() {

        successImage?.let {
            val ivSuccess = findView<ImageView>(ViewIds.ivSuccess)!!
            with(ivSuccess) {
                // Needs the host activity to be a BaseActivity, or the cast throws.
                this.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity as BaseActivity, it
                    )
                )
            }
        }

        val tvTitle = findView<TextView>(ViewIds.tvTitle)!!
        // Missing texts show as empty strings.
        tvTitle.text = successTitle ?: ""

        val btnAction = findView<Button>(ViewIds.btnAction)!!
        btnAction.text = successAction ?: ""
        // Only the action button gets the listener here.
        btnAction.setOnClickListener(getClickListener())

        val tvMessage = findView<TextView>(ViewIds.tvMessage)!!
        tvMessage.text = successMessage ?: ""

    }

    fun getClickListener(): SocialConnectSuccessClickListener {
        return clickListener
    }

    fun setActionListener(successActionListener: SuccessActionListener) {
        return bindActionListener(successActionListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // readArguments must run first, because applyTheme and bindViews read what it stores.
        readArguments()
        applyTheme()
        bindViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_social_connect_success, container, false)
    }

    open fun clearViews() {
        views.clear()
    }

    // Looks up a view of the fragment's layout once and caches it until the view is destroyed.
    open fun <T : View> findView(id: Int): T? {
        // A miss is not cached, and a null result before the view exists turns into an exception
        // at the callers' !!.
        return views[id] as? T ?: getView()?.findViewById<T>(id)?.apply {
            views[id] = this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the cached views so that a recreated layout is looked up again.
        clearViews()
    }
}
