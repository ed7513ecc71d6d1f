/*
 * Abstract fragment that builds a social-connect failure screen from its arguments: an optional
 * icon, a title, a message, a support button and a back link. onActivityCreated reads the
 * arguments into fields, tints the button and link with the primary color, then fills the texts
 * and attaches one shared click listener. Theming and binding read the fields that readArguments
 * sets, so they must run after it. Every view goes through findView, whose cache is emptied in
 * onDestroyView. Subclasses provide the SuccessActionListener that the back link reports to.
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
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.helper.view.listener.SuccessActionListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

abstract class SocialConnectFailureFragment : Fragment() {

    private var views = mutableMapOf<Int, View>()
    /**
     * The default lasts only until readArguments, which stores the argument even when it is
     * missing, so no color argument means null and no theming.
     */
    private var primaryColor: String? = "#5D38FA"
    private var claimedUserImage: Int? = -1
    private var claimedUserMessage: String? = ""
    private var claimedUserTitle: String? = ""
    private var claimedUserAction: String? = ""
    /**
     * One listener serves both clickable views; the JvmName keeps the property's generated getter
     * from clashing with getClickListener on the JVM.
     */
    @get:JvmName("lazyClickListener") private val clickListener: SocialConnectFailureClickListener by lazy {
        SocialConnectFailureClickListener(this)
    }

    abstract fun bindActionListener(successActionListener: SuccessActionListener)

    fun applyTheme() {
        // A null color skips all tinting, and Color.parseColor throws on a string it cannot parse,
        // such as one without the leading #.
        primaryColor?.let { Color.parseColor(it) }?.let {
            val btnContactSupport = findView<Button>(ViewIds.btnContactSupport)!!
            btnContactSupport.apply {
                // The 5dp radius is converted with dpToPx against the host activity, which must be
                // a BaseActivity or the cast throws.
                background = DrawableBuilder().rectangle().cornerRadius((5).dpToPx(activity as BaseActivity))
                    .solidColor(it)
                    .ripple()
                    .rippleColor(ColorUtils2.blend(it, 0.2))
                    .build()

            }

            val tvClaimedUserBackToMyData = findView<TextView>(ViewIds.tvClaimedUserBackToMyData)!!
            tvClaimedUserBackToMyData.setTextColor(it)
        }

    }

    fun readArguments() {
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        claimedUserMessage =
            arguments?.getString("EXTRA_ARGUMENTS_CLAIMED_USER_MESSAGE")
        claimedUserTitle = arguments?.getString("EXTRA_ARGUMENTS_CLAIMED_USER_TITLE")
        claimedUserAction = arguments?.getString("EXTRA_ARGUMENTS_CLAIMED_USER_ACTION")

        // getInt yields 0 for a missing key, which is never a valid resource id, so a missing key
        // or missing arguments leaves claimedUserImage null, which skips the icon.
        claimedUserImage = arguments?.getInt("EXTRA_ARGUMENTS_CLAIMED_USER_IMAGE")?.takeIf { it != 0 }
    }

    abstract fun getActionListener(): SuccessActionListener

    fun bindViews() {
        claimedUserImage?.let {
            val ivClaimedUserIcon = findView<ImageView>(ViewIds.ivClaimedUserIcon)!!
            with(ivClaimedUserIcon) {
                this.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity as BaseActivity,
                        it
                    )
                )
            }
        }

        val tvClaimedUserTitle = findView<TextView>(ViewIds.tvClaimedUserTitle)!!
        // A missing argument shows as empty text.
        tvClaimedUserTitle.text = claimedUserTitle ?: ""

        val btnContactSupport = findView<Button>(ViewIds.btnContactSupport)!!
        btnContactSupport.text = claimedUserAction ?: ""
        // The shared listener tells the two views apart by id.
        btnContactSupport.setOnClickListener(getClickListener())

        val tvClaimedUserBackToMyData = findView<TextView>(
            ViewIds.tvClaimedUserBackToMyData
        )!!
        tvClaimedUserBackToMyData.setOnClickListener(getClickListener())

        val tvClaimedUserMessage = findView<TextView>(
            ViewIds.tvClaimedUserMessage
        )!!
        tvClaimedUserMessage.text = claimedUserMessage ?: ""
    }

    fun getClickListener(): SocialConnectFailureClickListener {
        return clickListener
    }

    fun setActionListener(successActionListener: SuccessActionListener) {
        return bindActionListener(successActionListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        applyTheme()
        bindViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_social_connect_failure, container, false)
    }

    open fun clearViews() {
        views.clear()
    }

    // Looks up a view of the fragment's layout once and caches it until the view is destroyed.
    open fun <T : View> findView(id: Int): T? {
        // A miss is not cached: before the view exists, or when the id is absent, the result is
        // null, and the !! at each caller then throws.
        return views[id] as? T ?: getView()?.findViewById<T>(id)?.apply {
            views[id] = this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed views so that a recreated layout is looked up afresh.
        clearViews()
    }
}
