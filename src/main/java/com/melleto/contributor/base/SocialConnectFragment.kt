/*
 * Abstract fragment that asks the user to connect a social account, with the network taken from
 * the bundle type argument. onActivityCreated shows the toolbar with a close icon and attaches one
 * shared click listener to the connect button, the not-interested link and the close icon. It then
 * reads the arguments, tints the button and link, and finally fills the icon and texts. Theming
 * and text binding read fields set by readArguments, so they must stay after it, while the toolbar
 * and listeners do not depend on it. All view access goes through findView's per-id cache, which
 * is cleared when the view is destroyed.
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
import com.melleto.contributor.ViewIds
import com.melleto.contributor.ext.capitalized
import com.melleto.contributor.ext.withAppName
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.social.SocialVerificationActivity
import com.melleto.contributor.utils.AppUtils

abstract class SocialConnectFragment : BaseFragment() {

    private var views = mutableMapOf<Int, View>()
    /**
     * readArguments replaces this even when the argument is absent, and in that case theming is
     * skipped.
     */
    private var primaryColor: String? = "#5D38FA"
    private var socialConnectAction: String? = ""
    private var hyperLinkAction: String? = ""
    /**
     * Only exactly "linkedin" or "facebook" picks an icon; any value, capitalized, is placed into
     * the title and messages.
     */
    private var bundleType: String? = ""
    /**
     * The JvmName stops the property's generated getter from clashing with getClickListener on the
     * JVM.
     */
    @get:JvmName("lazyClickListener") private val clickListener: DebouncedClickListener by lazy {
        SocialConnectClickListener(this)
    }

    /**
     * Subclasses supply it through getActionListener, and the connect button calls
     * onActionRequested on it.
     */
    interface SocialConnectActionListener {
        fun onActionRequested(requestData: Any)
    }

    abstract fun bindActionListener(socialConnectActionListener: SocialConnectActionListener)

    private fun applyThemeToViews(themeElements: List<View>) {
        primaryColor?.let { Color.parseColor(it) }?.let {
            for (element in themeElements) {
                AppUtils.applyCommunityThemeForView(element, it)
            }
        }
    }

    private fun readArguments() {
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        bundleType = arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")

        socialConnectAction =
            arguments?.getString("EXTRA_ARGUMENTS_SOCIAL_CONNECT_ACTION")

        hyperLinkAction =
            arguments?.getString("EXTRA_ARGUMENTS_SOCIAL_CONNECT_HYPER_LINK_ACTION")

    }

    /**
     * May return null, and then a connect click does nothing.
     */
    abstract fun getActionListener(): SocialConnectActionListener?

    fun getBundleType(): String? {
        return bundleType
    }

    fun getPrimaryColor(): String? {
        return primaryColor
    }

    /**
     * All three views share one listener, which branches on the clicked view's id.
     */
    private fun bindClickListeners() {
        val btnSocialConnect = findView<Button>(ViewIds.btnSocialConnect)!!
        btnSocialConnect.setOnClickListener(getClickListener())

        val tvSocialInNotInterested = findView<TextView>(
            ViewIds.tvSocialInNotInterested
        )!!
        tvSocialInNotInterested.setOnClickListener(getClickListener())

        val ivNavigateUp = findView<ImageView>(ViewIds.ivNavigateUp)!!
        ivNavigateUp.setOnClickListener(getClickListener())

    }

    private fun setupToolbar() {
        // Each of these ids must be in the inflated layout, or the !! throws.
        findView<View>(ViewIds.toolbar)!!.visibility = View.VISIBLE
        findView<TextView>(ViewIds.tvToolbarAction)!!.visibility = View.GONE
        findView<TextView>(ViewIds.tvToolbarTitle)!!.visibility = View.GONE
        findView<ImageView>(ViewIds.ivNavigateUp)!!.setImageResource(R.drawable.ic_close)
    }

    fun updateSocialIcon() {
        // The match is exact and case-sensitive; any other value, or null, leaves the icon
        // unchanged.
        when (bundleType) {
            "linkedin" -> {
                val ivSocial = findView<ImageView>(ViewIds.ivSocial)!!
                // Throws if the host activity is not a SocialVerificationActivity.
                ivSocial.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity as SocialVerificationActivity, R.drawable.ic_linkedin_60dp
                    )
                )

            }
            "facebook" -> {
                val ivSocial = findView<ImageView>(ViewIds.ivSocial)!!
                ivSocial.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity as SocialVerificationActivity, R.drawable.ic_facebook_60dp
                    )
                )
            }
            else -> null
        }

    }

    fun bindTexts() {
        // When bundleType is null, each format argument below is null too.
        updateSocialIcon()
        val tvSocialTitle = findView<TextView>(ViewIds.tvSocialTitle)!!
        tvSocialTitle.text = getString(
            R.string.title_profile_validation_social_account_title,
            bundleType?.capitalized()
        )

        val tvSocialMessage = findView<TextView>(ViewIds.tvSocialMessage)!!
        tvSocialMessage.text = getString(
            R.string.label_profile_validation_connect_message,
            "acme".withAppName(),
            bundleType?.capitalized()
        )

        val tvSocialMessage1 = findView<TextView>(ViewIds.tvSocialMessage1)!!
        tvSocialMessage1.text =
            getString(
                R.string.label_profile_validation_connect_message1,
                bundleType?.capitalized()
            )

        val tvSocialMessage2 = findView<TextView>(ViewIds.tvSocialMessage2)!!
        tvSocialMessage2.text =
            getString(
                R.string.label_profile_validation_connect_message2,
                "acme".withAppName(),
                bundleType?.capitalized()
            )

        val btnSocialConnect = findView<Button>(ViewIds.btnSocialConnect)!!
        // A missing argument leaves the button with empty text.
        btnSocialConnect.text = socialConnectAction ?: ""

        val tvSocialInNotInterested = findView<TextView>(ViewIds.tvSocialInNotInterested)!!
        tvSocialInNotInterested.text = hyperLinkAction ?: ""
    }

    private fun getClickListener(): DebouncedClickListener {
        return clickListener
    }

    fun setActionListener(socialConnectActionListener: SocialConnectActionListener) {
        return bindActionListener(socialConnectActionListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        bindClickListeners()
        readArguments()
        // Must follow readArguments, because before it primaryColor still holds the field default
        // rather than the argument.
        applyThemeToViews(
            listOf(
                findView<Button>(ViewIds.btnSocialConnect)!!,
                findView<TextView>(ViewIds.tvSocialInNotInterested)!!
            )
        )
        // Runs last, after bundleType and the action texts have been read.
        bindTexts()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_social_connect, container, false)
    }

    // Looks up a view of the fragment's layout once and caches it until the view is destroyed.
    open fun <T : View> findView(id: Int): T? {
        // A miss is not cached, and null comes back before the view exists or for an absent id, so
        // the callers' !! throws there.
        return views[id] as? T ?: getView()?.findViewById<T>(id)?.apply {
            views[id] = this
        }
    }

    /**
     * Overrides BaseFragment's version without calling it.
     */
    override fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache after super has run, so stale views are not reused for a new layout.
        clearViews()
    }


}
