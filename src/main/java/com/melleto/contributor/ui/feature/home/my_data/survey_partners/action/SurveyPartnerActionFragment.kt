/*
 * Shows one survey-partner step, either a connect screen or a success screen chosen by the bundle
 * type argument, styled with the community's primary color. onActivityCreated reads the arguments
 * and the feed offer id, builds the presenter, and for the connect type asks it to load profile
 * refs. The presenter answers through onProfileRefsLoaded, onUpdateResult, onDecline and
 * showGenericError. The main button and the not-interested link start disabled and are enabled by
 * the success state or by a successful ref load. The labels kept from that load drive the
 * collapsible list of profile items.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners.action

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.response.ExternalSurveyPartnerProfileItem
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.ext.collapse
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.expand
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.toDisplayName
import com.melleto.contributor.ext.toPrivacyPolicyUrl
import com.melleto.contributor.ext.toTermsAndConditionsUrl
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.utils.ReadMoreTextView
import kotlinx.android.synthetic.main.fragment_survey_partner_action.*
import java.util.Locale
import top.defaults.drawabletoolbox.DrawableBuilder

class SurveyPartnerActionFragment : BaseFragment(), SurveyPartnerActionView {

    /**
     * Assigned in onActivityCreated; any click or load that reaches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: SurveyPartnerActionPresenter
    /**
     * Every use goes through Color.parseColor, so the value loadThemeColor puts here must also be
     * a parseable color string.
     */
    private var themeColor = "#5D38FA"
    /**
     * Partner key such as "dynata"; it picks the logo, the display name and the policy URLs, and
     * it is passed to the presenter.
     */
    private var extraData: String? = null
    private var bundleType: String? = null
    private var profileRefs: List<String>? = null
    private var profileLabels: List<String>? = null
    /**
     * Starts at -1, but readArguments sets it to null when the intent has no offer; every check
     * treats null and negative alike as "no feed offer".
     */
    private var offerId: Int? = -1

    override fun getLayoutId(): Int = R.layout.fragment_survey_partner_action

    /**
     * Lazy, so the three views bound in bindClickListeners share one debounced listener instance.
     */
    private val clickListener: DebouncedClickListener by lazy {
        object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                when (v?.id) {
                    R.id.btnDataUsageStepAction -> {
                        // A null bundleType returns from the click with no effect; the flag is
                        // true only when a feed offer id of 0 or more exists.
                        performAction(
                            bundleType ?: return,
                            offerId != null && offerId!! > -1
                        )
                    }
                    R.id.tvProfileToggleShowMore -> {
                        toggleProfileItems()
                    }
                    R.id.tvDataUsageNotInterested -> {
                        // With a feed offer the decline is sent to the presenter; without one the
                        // screen simply goes back.
                        if (offerId != null && offerId!! > -1) {
                            presenter.updateOffers(UpdateOffers(listOf(offerId!!)))
                        } else {
                            (activity as? BaseActivity)?.onBackPressed()
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        loadThemeColor()

        applyThemeColor(
            themeColor, listOf(
                btnDataUsageStepAction,
                tvDataUsageNotInterested,
                tvProfileToggleShowMore,
                tvSurveyPartnerReadMore
            )
        )

        // Kept disabled until showSuccessState or onProfileRefsLoaded enables them.
        setButtonsEnabled(false)

        // Depends on bundleType and extraData, which readArguments fills in.
        restoreStateByType()
    }

    override fun bindClickListeners() {
        btnDataUsageStepAction.setOnClickListener(clickListener)
        tvDataUsageNotInterested.setOnClickListener(clickListener)
        tvProfileToggleShowMore.setOnClickListener(clickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments must be read first, because loadConnectOffer uses bundleType, extraData and
        // the presenter built next.
        readArguments()
        presenter = SurveyPartnerActionPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository((activity as BaseActivity))
        )
        loadConnectOffer()
    }

    private fun readArguments() {
        extraData = arguments?.getString("EXTRA_ARGUMENTS_DATA")
        bundleType = arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
        // The offer comes from the host activity's intent extras, not the fragment arguments; a
        // missing offer leaves null here.
        offerId =
            (activity as? BaseActivity)?.intent?.extras?.getParcelable<OfferResponse>("EXTRA_ARGUMENTS_CONNECT_EXTERNAL_APP_FEED_OFFER")?.id
    }

    // region - Restore screens
    private fun restoreStateByType() {
        // Any other bundle type leaves the layout as inflated.
        when (bundleType) {
            "connect" -> {
                extraData?.let(::showConnectState)
            }
            "success" -> {
                extraData?.let(::showSuccessState)
            }
        }
    }

    private fun showConnectState(connectedAppType: String) {
        // An unknown partner key keeps the layout's default image.
        when (connectedAppType) {
            "dynata" -> {
                ivConnectedApp.setImageResource(R.drawable.ic_app_dynata_logo)
            }
            "kantar" -> {
                ivConnectedApp.setImageResource(R.drawable.ic_app_cint_logo)
            }
            "pollfish" -> {
                ivConnectedApp.setImageResource(R.drawable.ic_app_pollfish_logo)
            }
            "precision" -> {
                ivConnectedApp.setImageResource(R.drawable.ic_app_precision_logo)
            }
        }
        tConnectedAppHeader.setText(R.string.label_connected_app_survey_partner_connect_title)
        tvConnectedAppDescription.apply {
            text = getString(
                R.string.label_connected_app_survey_partner_connect_desc,
                connectedAppType.toDisplayName()
            )
        }

        tvSurveyPartnerControlData.text = getString(
            R.string.label_survey_partner_controlled_data,
            connectedAppType.toDisplayName()
        )
        // Each link span captures its URL as it and opens it through openWebView; the 1000 ms
        // debounce stops double taps from opening two screens.
        extraData?.toPrivacyPolicyUrl()?.let {
            tvConnectedAppDescription.setClickableSpans(
                getString(R.string.privacy_policy) to object :
                    DebouncedClickListener(1_000) {
                    override fun onClick(v: View) {
                        openWebView(it, getString(R.string.privacy_policy))
                    }
                },
                linkColor = Color.parseColor(themeColor)
            )
            tvSurveyPartnerControlData.setClickableSpans(
                getString(R.string.privacy_policy) to object :
                    DebouncedClickListener(1000) {
                    override fun onClick(v: View) {
                        openWebView(it, getString(R.string.privacy_policy))
                    }
                },
                linkColor = Color.parseColor(themeColor)
            )
        }
        extraData?.toTermsAndConditionsUrl()?.let {
            tvConnectedAppDescription.setClickableSpans(
                getString(R.string.terms_and_conditions) to object :
                    DebouncedClickListener(1_000) {
                    override fun onClick(v: View) {
                        openWebView(it, getString(R.string.terms_and_conditions))
                    }
                },
                linkColor = Color.parseColor(themeColor)
            )
            tvSurveyPartnerControlData.setClickableSpans(
                getString(R.string.terms_and_conditions) to object :
                    DebouncedClickListener(1000) {
                    override fun onClick(v: View) {
                        openWebView(it, getString(R.string.terms_and_conditions))
                    }
                },
                linkColor = Color.parseColor(themeColor)
            )
        }
        btnDataUsageStepAction
            .setText(R.string.label_connected_app_survey_partner_connect_action)
        tvDataUsageNotInterested.visibility = View.VISIBLE
    }

    private fun showSuccessState(connectedAppType: String) {
        setButtonsEnabled(true)

        ivConnectedApp
            .setImageResource(R.drawable.ic_award)
        tConnectedAppHeader
            .text = getString(R.string.label_connected_app_survey_partner_success_header)

        // When no display name is found, the title and description keep their previous text.
        connectedAppType.toDisplayName()?.let { appType ->
            tvConnectedAppTitle
                .text = getString(
                R.string.label_connected_app_survey_partner_success_title,
                appType
            )
            tvConnectedAppDescription
                .text = getString(
                R.string.label_connected_app_survey_partner_success_description,
                appType
            )
        }

        btnDataUsageStepAction
            .setText(R.string.label_connected_app_survey_partner_success_action)
        // The success screen hides the shared-profile section and the decline link; its button
        // goes to performAction with the non-connect type.
        llSharedProfileContent.visibility = View.GONE
        tvDataUsageNotInterested.visibility = View.GONE
    }
    // endregion - Restore screens

    override fun showGenericError() {
        requireView().showSnackbar(
            getString(R.string.error_generic_message),
            color = themeColor,
            onDismissed = {
                requireActivity().onBackPressed()
            }
        )
    }

    override fun onProfileRefsLoaded(profileRefs: List<ExternalSurveyPartnerProfileItem>) {
        setButtonsEnabled(true)

        // Refs and labels are kept in the same order; refs are sent to connectSurveyPartner,
        // labels are only displayed.
        this.profileRefs = profileRefs.map {
            it.ref
        }
        this.profileLabels = profileRefs.map {
            it.label.localizedValue
        }

        // The count covers all labels while the preview shows the first five, e.g. 8 labels give
        // the count 8 and five names joined by ", ".
        tvSurveyPartnerSharedProfileRefs.text = getString(
            R.string.label_survey_partner_shared_profile_items,
            extraData?.toDisplayName(),
            profileLabels!!.size
        )
        tvProfileItems.apply {
            text = profileLabels!!.take(5).joinToString()
        }
        extraData?.toDisplayName()?.let { appName ->
            tvSurveyPartnerReadMore.text = getString(
                R.string.label_survey_partner_matched_profile_items,
                appName
            )
        }
        // Revealing the control-data text and scrolling inside post lets the scroll run after the
        // new views are laid out.
        tvSurveyPartnerReadMore.setOnReadMoreClickListener {
            contentDividerReadMOre.visibility = View.VISIBLE
            tvSurveyPartnerControlData.visibility = View.VISIBLE
            svSurveyPartnerAction.post {
                svSurveyPartnerAction.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
        llSharedProfileContent.visibility = View.VISIBLE
    }

    override fun onDecline() {
        (activity as? SurveyPartnersActivity)?.finishWithOffer("decline")
    }

    /**
     * A failed update changes nothing here; a success replaces this fragment with the success step
     * for the same partner key.
     */
    override fun onUpdateResult(updatedSuccessfully: Boolean) {
        if (updatedSuccessfully) {
            extraData?.let {
                (activity as? SurveyPartnersActivity)?.showFragment("success", it)
            }
        }
    }

    // region - Actions
    private fun setButtonsEnabled(enableViews: Boolean) {
        btnDataUsageStepAction.setEnabledState(enableViews)
        tvDataUsageNotInterested.setEnabledState(enableViews)
    }

    private fun toggleProfileItems() {
        // The toggle's state lives in its own label: see_all means collapsed, anything else means
        // expanded.
        if (tvProfileToggleShowMore.text == getString(R.string.see_all)) {
            tvProfileItems.apply {
                profileLabels?.let {
                    text = it.joinToString()
                    // After the full text is set, the view expands over 500 ms to lineCount times
                    // lineHeight, e.g. 6 lines of 40 px give 240 px, then scrolls to the bottom.
                    expand(
                        500,
                        tvProfileItems.lineCount * tvProfileItems.lineHeight
                    ) {
                        svSurveyPartnerAction.post {
                            svSurveyPartnerAction.fullScroll(
                                ScrollView.FOCUS_DOWN
                            )
                        }
                    }
                    tvProfileToggleShowMore.text =
                        getString(R.string.see_less)
                }
            }
        } else {
            tvProfileItems.apply {
                profileLabels?.let {
                    text = it.take(5).joinToString()
                    // Collapses over 500 ms after going back to the five-label preview, using the
                    // same lineCount times lineHeight product.
                    collapse(
                        500,
                        tvProfileItems.lineCount * tvProfileItems.lineHeight
                    )
                    tvProfileToggleShowMore.text =
                        getString(R.string.see_all)
                }
            }
        }
    }

    private fun performAction(actionType: String, comingFromFeedScreen: Boolean) {
        // Connect is checked first, so a feed offer never skips the connect request; other types
        // finish with the offer when one exists, otherwise go back.
        when {
            actionType == "connect" -> {
                extraData?.let {
                    // Null refs mean the profile load has not succeeded, so the user sees the
                    // network message; a null extraData makes the click do nothing.
                    profileRefs?.let { refs ->
                        presenter.connectSurveyPartner(refs, it)
                    } ?: run {
                        showSnackbar(R.string.message_network_exception)
                    }
                }
            }
            comingFromFeedScreen -> {
                (activity as? SurveyPartnersActivity)?.finishWithOffer(actionType)
            }
            else -> {
                (activity as? BaseActivity)?.onBackPressed()
            }
        }
    }

    /**
     * Uses view? so the call is ignored once the fragment's view is gone.
     */
    fun showSnackbar(message: Int) {
        view?.showSnackbar(getString(message), color = themeColor)
    }

    private fun loadConnectOffer() {
        when {
            // Only the connect step needs profile refs; the success step loads nothing.
            bundleType == "connect" -> {
                extraData?.let(presenter::loadProfileRefs)
            }

        }
    }
    // endregion - Actions

    // region - Helper functions
    private fun loadThemeColor() {
        // The unchecked cast throws ClassCastException if the host is not a BaseActivity.
        themeColor =
            (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
    }

    private fun applyThemeColor(themeColor: String, buttonsToApplyTheme: List<View>) {
        // Button is a TextView subclass, so its branch must come before the TextView branch to get
        // the 5 dp rounded background with a ripple blended by 0.2.
        buttonsToApplyTheme.forEach { view ->
            when (view) {
                is Button -> {
                    view.background = DrawableBuilder()
                        .rectangle()
                        .cornerRadius(dpToPx(5, (activity as BaseActivity)))
                        .solidColor(Color.parseColor(themeColor))
                        .ripple()
                        .rippleColor(ColorUtils2.blend(Color.parseColor(themeColor), 0.2))
                        .build()
                }
                is ReadMoreTextView -> {
                    view.setColorClickableText(Color.parseColor(themeColor))
                }
                is TextView -> {
                    view.setTextColor(Color.parseColor(themeColor))
                }
            }
        }
    }

    private fun openWebView(urlEndPoint: String, title: String) {
        val context = activity as BaseActivity
        // Another area's screen: named by class, not linked.
        with(Intent().setClassName(context, "com.melleto.contributor.ui.feature.webview.WebViewActivity")) {
            putExtra("WEBVIEW_TITLE", title)
            putExtra("WEBVIEW_URL", urlEndPoint)
            context.startActivity(this, null)
        }
    }
    // endregion - Helper functions

    // region - Analytics
    override fun getScreenName(): String? {
        // Only three partner keys get a screen name, e.g. "pollfish" with bundle type "success"
        // gives "SP_", the display name, then "_SUCCESS"; every other key, "precision" included,
        // gives null.
        return when (arguments?.getString("EXTRA_ARGUMENTS_DATA")) {
            "dynata", "kantar", "pollfish" -> {
                "%1\$s_%2\$s_%3\$s".format(
                    "SP",
                    arguments?.getString("EXTRA_ARGUMENTS_DATA")?.toDisplayName(),
                    arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")?.uppercase(Locale.getDefault())
                )
            }
            else -> {
                null
            }
        }
    }
    // endregion - Analytics
}
