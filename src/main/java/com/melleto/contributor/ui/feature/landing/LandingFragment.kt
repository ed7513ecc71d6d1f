/*
 * Shows the landing screen with its choice of creating an account or signing in, tinted with the
 * onboarding community's primary color. onViewCreated logs analytics, then styles the logo, button
 * and link from the community data. Last it attaches one shared debounced click listener that
 * hands navigation to the hosting LandingActivity.
 */
package com.melleto.contributor.ui.feature.landing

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
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.loadCommunityLogo
import com.melleto.contributor.ext.logEvent
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

class LandingFragment : Fragment() {

    /**
     * Created lazily and shared by both views. The 1000 passed to DebouncedClickListener sets its
     * debounce interval. The fragment must be attached to a LandingActivity, or the cast fails.
     */
    private val clickListener: View.OnClickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onClick(v: View) {
                when (v.id) {
                    // The new LandingFragment only supplies its class name for the back stack
                    // name, giving LandingFragment_SignUpFragment_TAG, which popSignUpBackStack
                    // pops.
                    R.id.btnCreateAccount -> (activity as LandingActivity)
                        .showSignUp(
                            LandingFragment(),
                            NavigationFlow.SIGN_UP.type
                        )

                    R.id.tvSignIntoExistingAccount -> (activity as LandingActivity)
                        .showSignIn()
                }
            }
        }
    }

    /**
     * Must stay 100 to equal LandingActivity's SIGN_UP, so that back presses on sign-up use
     * popSignUpBackStack.
     */
    private enum class NavigationFlow(val type: Int) {
        SIGN_UP(100)
    }

    /*========================================================================*
     *|  Lifecycle                                                           |
     *========================================================================*/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_landing,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.logEvent("create_or_login")

        // Both calls use requireView, so they must run after the view exists, as they do here.
        bindCommunityTheme()
        bindClickListeners()

        AnalyticsManager.get(requireContext())
            .trackEvent("VIEW_SCREEN", "SCREEN_NAME", "LANDING")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindCommunityTheme() = with(requireView()) {
        val community = (activity as BaseActivity).getOnboardingCommunity()
        // parseColor throws IllegalArgumentException if the community's primary string is not a
        // color it can read.
        val colorPrimary = Color.parseColor(community.colorProperties.primary)
        val baseActivity = activity as BaseActivity

        // Community Logo
        findViewById<ImageView>(ViewIds.ivLandingLogo)
            .apply {
                baseActivity.loadCommunityLogo(this, community)
            }

        // Button Gradient
        findViewById<Button>(ViewIds.btnCreateAccount)
            .apply {
                // Gives a solid primary fill with 5 dp corners. The ripple color blends the
                // primary with a 0.2 weight through ColorUtils2.
                val gradientDrawable = DrawableBuilder()
                    .rectangle()
                    .cornerRadius(5.dpToPx(activity as BaseActivity))
                    .solidColor(colorPrimary)
                    .ripple()
                    .rippleColor(ColorUtils2.blend(colorPrimary, 0.2))
                    .build()

                background = gradientDrawable
            }

        // Text Color
        findViewById<TextView>(ViewIds.tvSignIntoExistingAccount)
            .apply {
                setTextColor(colorPrimary)
            }
    }

    private fun bindClickListeners() {
        // Both views share one listener, which tells them apart by view id.
        this.requireView().findViewById<Button>(ViewIds.btnCreateAccount).setOnClickListener(clickListener)
        this.requireView().findViewById<TextView>(ViewIds.tvSignIntoExistingAccount).setOnClickListener(clickListener)
    }
}
