/*
 * Shows an invitation to join a community, built from two Parcelable arguments. A Community fills
 * the logo, text and button colors, and a JoinCommunity request is sent to the presenter when the
 * user accepts. onActivityCreated creates the presenter, reads the request and populates the
 * views, and bindClickListeners wires both buttons to one shared ActionClickListener. When the
 * presenter reports a result, it appears as a snackbar on the home activity's content root in the
 * accent color, and the dialog closes.
 */
package com.melleto.contributor.ui.feature.home.join_community

import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseDialogFragment
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.fileExtension
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.toTitleCase
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import java.io.File
import top.defaults.drawabletoolbox.DrawableBuilder

class JoinCommunityDialogFragment : BaseDialogFragment(), JoinCommunityView {

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Read by ActionClickListener on accept. It stays null if the argument is absent, and
     * accepting then does nothing.
     */
    var community: JoinCommunity? = null
    /**
     * Assigned in onActivityCreated, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: JoinCommunityPresenter
    /**
     * Default snackbar color, replaced by the community's primary color at the end of
     * populateViews.
     */
    private var accentColor = "#5D38FA"
    /**
     * Created once on first use and shared by both buttons, which ActionClickListener tells apart
     * by view id.
     */
    private val clickListener: ActionClickListener by lazy { ActionClickListener(this) }

    override fun getLayoutResId(): Int = R.layout.fragment_join_community_dialog

    override fun bindClickListeners() {
        findCachedView<TextView>(ViewIds.tvDeclineJoinCommunity).setOnClickListener(clickListener)
        findCachedView<TextView>(ViewIds.tvAcceptJoinCommunity).setOnClickListener(clickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter = JoinCommunityPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideAuthRepository(activity as BaseActivity)
        )

        community = arguments?.getParcelable("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA")

        populateViews()
    }

    override fun onResume() {
        dialog?.window!!.let {
            val point = Point()
            it.windowManager.defaultDisplay.getSize(point)
            // Width is 90% of the display width, so a 1080 px display gives 972 px, and the height
            // wraps the content.
            val finalSize = point.x * 0.9
            it.setLayout(finalSize.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
        }

        super.onResume()
    }

    override fun onOperationResult(operationResult: String) {
        ((activity as? HomeActivity)?.contentRoot)?.run {
            showSnackbar(
                message = operationResult,
                color = accentColor
            )
        }
        // Runs whether or not a snackbar was shown.
        dismissAllowingStateLoss()
    }

    override fun showMessage(content: String) {
        //NO-OP
    }

    override fun clearViewCache() = viewCache.clear()

    // Looks the view up once and keeps it in the cache for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        return when (val view = viewCache[id]) {
            null -> {
                val v = this.view?.findViewById<View>(id)
                if (v != null) viewCache[id] = v
                v
            }
            else -> view
        } as T
    }

    private fun populateViews() {
        // Returns before touching any view if the Community argument is missing, which leaves
        // accentColor at its default.
        val communityData = arguments?.getParcelable<Community>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY") ?: return

        // Loads the logo from a local file named from the slug plus "_LOGO.", with the extension
        // taken from the last path segment of the logo URL.
        findCachedView<AppCompatImageView>(ViewIds.ivJoinCommunityLogo).setImageURI(
            Uri.fromFile(File(AppUtils.getFileDirectory("IMG"), "${communityData.slug}_LOGO.${Uri.parse(communityData.imageProperties.logo).lastPathSegment!!.fileExtension()}"))
        )
        findCachedView<TextView>(ViewIds.tvJoinCommunityTextContent).text =
            String.format((activity as BaseActivity).getString(R.string.formatter_invite_community_label), "measure".toTitleCase(), communityData.name)

        findCachedView<TextView>(ViewIds.tvDeclineJoinCommunity).apply {
            setTextColor(Color.GRAY)
            // Solid color 0 makes the background transparent, so only the rounded ripple shows
            // when the button is pressed.
            background = DrawableBuilder()
                .rectangle()
                .cornerRadius(dpToPx(3, activity as BaseActivity))
                .solidColor(0)
                .ripple()
                .rippleColor(ColorUtils2.blend(Color.GRAY, 0.2))
                .build()
        }
        findCachedView<TextView>(ViewIds.tvAcceptJoinCommunity).apply {
            // Color.parseColor throws IllegalArgumentException if the primary color string cannot
            // be parsed.
            setTextColor(Color.parseColor(communityData.colorProperties.primary))
            background = DrawableBuilder()
                .rectangle()
                .cornerRadius(dpToPx(3, activity as BaseActivity))
                .solidColor(0)
                .ripple()
                .rippleColor(Color.parseColor(communityData.colorProperties.primary))
                .build()
        }

        // Set only after both buttons are styled, so a parse failure above leaves the default
        // accent color in place.
        accentColor = communityData.colorProperties.primary
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
