/*
 * Shows the confirmation after a reset link is sent, with buttons restyled in the onboarding
 * community's primary colour. Buttons are themed in onViewCreated. Both navigation controls are
 * bound afterwards in onActivityCreated to one shared BackClickListener.
 */
package com.melleto.contributor.ui.feature.landing.forgot

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.forEach
import androidx.fragment.app.Fragment
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder
import kotlinx.android.synthetic.main.fragment_forgot_password_success.*

class ForgotPasswordSuccessFragment : Fragment() {

    // Created lazily and shared by both navigation views, since BackClickListener treats their ids
    // the same way.
    val clickListener: View.OnClickListener by lazy { BackClickListener(this) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_password_success, container, false)
    }
    fun applyThemeToButtons(viewGroup: ViewGroup) {
        val community = (activity as BaseActivity).getOnboardingCommunity()
        // Color.parseColor throws IllegalArgumentException if the community colour string cannot
        // be parsed.
        val safeColor = Color.parseColor(community.colorProperties.primary)

        // Only direct Button children are restyled; other views and nested buttons keep their
        // backgrounds.
        viewGroup.forEach { view ->
            if (view is Button) {
                // A 5dp rounded rectangle filled with the primary colour, whose ripple colour is
                // ColorUtils2.blend of that colour with 0.2.
                view.background = DrawableBuilder()
                    .rectangle()
                    .cornerRadius(5.dpToPx(activity as BaseActivity))
                    .solidColor(safeColor)
                    .ripple()
                    .rippleColor(ColorUtils2.blend(safeColor, 0.2))
                    .build()
            }
        }
    }

    fun bindClickListeners() {
        ivNavigateUp.setOnClickListener(clickListener)
        btnGoBack.setOnClickListener(clickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding here relies on the synthetic view references, which resolve against the layout
        // inflated in onCreateView.
        bindClickListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyThemeToButtons(view.findViewById(R.id.llForgotPasswordSuccess))
    }
}
