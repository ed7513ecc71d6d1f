/*
 * Shows the result of an OAuth authorization and lets the user go on. onCreate reads a theme
 * color, a logo URL and an OAuthCaptureResult from the arguments. onViewCreated announces the
 * page, binds the views, tints the action button and sets the title, message and button text by
 * whether authorization succeeded. The button sends a ScreenEvent through the ScreenEventViewModel
 * it shares with the parent fragment: SUBMIT_CAPTURE_RESPONSE on success, otherwise the contract's
 * back-transition event.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.oauth_capture.result

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.melleto.contributor.data.entity.OAuthCaptureResult
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.domain.contract.CaptureContract
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils

class OAuthCaptureResultFragment: Fragment(R.layout.fragment_oauth_capture_result) {
    private lateinit var ivAuthCaptureLogo: ImageView
    private var messageView: TextView? = null
    private var titleView: TextView? = null
    private var actionButton: Button? = null
    private var primaryColor:String? = null
    private var logoUrl:String? = null
    /**
     * Stays null when the arguments carry no EXTRA_ARGUMENTS_DATA; both updateUi and submitResult
     * then take their empty or failure path.
     */
    private var result : OAuthCaptureResult? = null

    // Shares the view model of the parent fragment
    private val viewModel by viewModels<ScreenEventViewModel>({ requireParentFragment() })

    private fun bindViews(view: View) {
        ivAuthCaptureLogo = view.findViewById(R.id.ivAuthCaptureLogo)
        messageView = view.findViewById(R.id.tvAuthCaptureResultMessage)
        titleView = view.findViewById(R.id.tvAuthCaptureResultTitle)
        actionButton = view.findViewById(R.id.btnAuthCaptureAction)
    }

    /**
     * A null result and a result with authorizationSuccessful false both send the back-transition
     * event.
     */
    private fun submitResult() {
        if (result?.authorizationSuccessful == true) {
            viewModel.sendEvent(ScreenEvent("SUBMIT_CAPTURE_RESPONSE"))
        } else {
            viewModel.sendEvent(ScreenEvent(CaptureContract.backTransitionEventType()))
        }
    }

    /**
     * Built once on first use, so each updateUi call attaches the same listener instance to the
     * button.
     */
    private val clickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onDebouncedClick(v: View?) {
                super.onDebouncedClick(v)
                // Only the action button's id is handled; a click from any other view sends
                // nothing.
                when (v?.id) {
                    R.id.btnAuthCaptureAction -> submitResult()
                }
            }
        }
    }

    private fun applyThemeColor(views: List<View>) {
        if (primaryColor != null) {
            // Color.parseColor expects a form such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it cannot parse, which would fail
            // onViewCreated.
            val color: Int = Color.parseColor(primaryColor)

            views.forEach { view ->
                AppUtils.applyCommunityThemeForView(view, color)
            }
        }
    }

    private fun updateUi() {
        // With a null result no text or click listener is set, so the button keeps its layout text
        // and does nothing when pressed.
        result?.apply{
            titleView?.apply {
                setTextColor(getTitleColor(authorizationSuccessful))
                text = getTitleText(authorizationSuccessful)
            }
            messageView?.text = getMessageText(authorizationSuccessful)
            actionButton?.apply {
                text = getActionText(authorizationSuccessful)
                setOnClickListener(clickListener)
            }
        }
    }

    private fun readArguments() {
        // Keys missing from the arguments leave these fields null: a null color skips tinting and
        // a null logo URL is passed to Glide as is.
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        logoUrl = arguments?.getString("EXTRA_ARGUMENTS_LOGO_URL")
        result = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")
    }

    private fun getTitleColor(isAuthorizationSuccessful: Boolean): Int {
        return if (isAuthorizationSuccessful) {
            ContextCompat.getColor(requireContext(), R.color.colorBlack)
        } else {
            ContextCompat.getColor(requireContext(), R.color.color_ff3b30)
        }
    }

    private fun getTitleText(isSuccessful: Boolean): String {
        return if (isSuccessful) {
            getString(
                R.string.label_oauth_capture_successful_title,
                getString(R.string.app_name)
            )
        } else {
            getString(
                R.string.label_oauth_capture_failure_title,
                getString(R.string.app_name)
            )
        }
    }

    private fun getMessageText(isSuccessful: Boolean): String {
        return if (isSuccessful) {
            getString(
                R.string.label_oauth_capture_successful_message,
                getString(R.string.app_name)
            )
        } else {
            getString(R.string.label_oauth_capture_failure_message)
        }
    }

    private fun getActionText(isAuthorizationSuccessful: Boolean): String {
        return if (isAuthorizationSuccessful) {
            getString(R.string.action_oauth_capture_success)
        } else {
            getString(R.string.action_oauth_capture_failure)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onViewCreated, so the lateinit ivAuthCaptureLogo is already
        // bound when Glide loads the logo into it.
        Glide.with(requireActivity().baseContext)
            .load(logoUrl)
            .into(ivAuthCaptureLogo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent on every view creation, so a view that is destroyed and recreated announces the
        // page again.
        viewModel.sendEvent(ScreenEvent("AUTHORIZATION_RESULT_PAGE_OPENED"))
        bindViews(view)
        // The layout must contain btnAuthCaptureAction, since the non-null assertion throws when
        // findViewById returns null.
        applyThemeColor(listOf(actionButton!!))
        updateUi()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
