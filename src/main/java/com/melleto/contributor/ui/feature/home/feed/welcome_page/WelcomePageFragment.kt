/*
 * Shows an onboarding welcome card inside a feed fragment and takes the user through three steps
 * in a fixed order: phone validation, a basic profile survey and location validation. In
 * onActivityCreated it draws the step states from the UserWelcomeCardArgs in its arguments, then
 * creates a WelcomePresenterImpl and starts it. The WelcomeView overrides are how the presenter
 * can drive the card. Each step row is a ViewGroup whose second child is a FrameLayout holding an
 * action view and a status icon, and setStepEnabled and showValidationResult switch between those
 * two. Colours and artwork come from the activity's onboarding community.
 */
package com.melleto.contributor.ui.feature.home.feed.welcome_page

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.viewModels

import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.ScreenEvent
import com.melleto.contributor.data.entity.UserWelcomeCardArgs
import com.melleto.contributor.domain.contract.AppContract
import com.melleto.contributor.ext.withNetwork
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.fileExtension
import com.melleto.contributor.ext.toTitleCase
import com.melleto.contributor.ext.openSupport
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.tintText
import com.melleto.contributor.ext.logEvent
import com.melleto.contributor.ext.trackEvent
import com.melleto.contributor.helper.ScreenEventViewModel
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.feed.FeedFragment
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2

import java.io.File
import top.defaults.drawabletoolbox.DrawableBuilder

class WelcomePageFragment : BaseFragment(), WelcomeView {

    /**
     * Assigned in onActivityCreated after bindRewardArgs has run, so any code that reaches it
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: WelcomePresenter

    /**
     * Set only in initCommunity; applyThemeColors reads it, so that method must run after
     * initCommunity.
     */
    private lateinit var onBoardingCommunity: Community

    /**
     * Default tint for the location progress bar until initCommunity replaces it with the
     * community's primary colour.
     */
    private var primaryColor = "#5D38FA"

    /**
     * Scoped to the parent fragment, so the instance is shared with that parent and with every
     * other child that uses the same owner; showUserFeeds posts its event here.
     */
    private val viewModel: ScreenEventViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val clickListener by lazy {
        // One listener serves all three step buttons and branches on the clicked view's id; the
        // phone and profile branches start activities whose results are handled in
        // onActivityResult.
        object : DebouncedClickListener() {
            override fun onDebouncedClick(v : View?) {
                super.onDebouncedClick(v)
                when (v?.id) {
                    R.id.tvFillBasicProfile -> {
                        context?.trackEvent("start_basic_profile_tapped")
                        startJobActivity()
                    }
                    R.id.tvValidatePhoneNumber -> {
                        context?.trackEvent("start_phone_validation_tapped")
                        // The screen is started by class name, and the result comes back with
                        // request code 109, which onActivityResult uses to restart the presenter.
                        val intent = Intent().setClassName(context!!, "com.melleto.contributor.ui.feature.home.sms_validation.SMSValidationActivity")
                        intent.putExtra(
                            "EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE",
                            100
                        )
                        startActivityForResult(intent, 109)
                    }
                    R.id.tvValidateLocation -> {
                        context?.trackEvent("start_location_validation_tapped")
                        presenter.validateLocation()
                    }
                }
            }
        }
    }

    /**
     * Both support handlers ignore the clicked view and open the activity's support screen, which
     * requires the host to be a BaseActivity.
     */
    private fun onPhoneSupportClick(view: View) {
        (activity as BaseActivity).openSupport()
    }

    private fun onLocationSupportClick(view: View) {
        (activity as BaseActivity).openSupport()
    }

    /**
     * Binds the three step buttons to the shared clickListener; the other views are looked up
     * again on each use rather than cached.
     */
    override fun bindClickListeners() {
        requireView().findViewById<TextView>(ViewIds.tvValidatePhoneNumber)
            .setOnClickListener(clickListener)
        requireView().findViewById<TextView>(ViewIds.tvFillBasicProfile)
            .setOnClickListener(clickListener)
        requireView().findViewById<TextView>(ViewIds.tvValidateLocation)
            .setOnClickListener(clickListener)
    }

    override fun showLoader() {
        (parentFragment as? FeedFragment)?.showLoader()
    }

    override fun hideLoader() {
        (parentFragment as? FeedFragment)?.hideLoader()
    }

    /**
     * Picks at most one branch from the flags, in step order. For example, phone validated with
     * basic demos not filled marks phone done, enables the demo step and disables location. A
     * phone error marks the phone step failed. Phone, demos and location all validated matches no
     * branch, so the step views are left unchanged and only the loader is hidden.
     */
    override fun showValidationState(userFlagArgs: UserWelcomeCardArgs) {
        (activity as? HomeActivity)?.selectTab()
        // Fires the tracking event and disables swiping on every call, before the flags are
        // examined.
        context?.trackEvent("welcome_card_displayed")
        (activity as? HomeActivity)?.setSwipeEnabled(false)
        // An unvalidated phone with no error means the user is on the first step, so only the
        // phone row is enabled.
        if(!userFlagArgs.hasValidatedPhoneNumber && userFlagArgs.phoneNumberValidationError.isNullOrEmpty()) {
            setStepEnabled(requireView().findViewById(ViewIds.rlValidatePhoneNumber), true)
            setStepEnabled(requireView().findViewById(ViewIds.rlFillBasicDemo), false)
            setStepEnabled(requireView().findViewById(ViewIds.rlValidateLocation), false)
        } else if(!userFlagArgs.hasValidatedPhoneNumber && !userFlagArgs.phoneNumberValidationError.isNullOrEmpty()) {
            setStepEnabled(requireView().findViewById(ViewIds.rlFillBasicDemo), false)
            setStepEnabled(requireView().findViewById(ViewIds.rlValidateLocation), false)
            showValidationResult(requireView().findViewById(ViewIds.rlValidatePhoneNumber), false)
        } else if (userFlagArgs.hasValidatedPhoneNumber && !userFlagArgs.hasFilledBasicDemos ) {
            setStepEnabled(requireView().findViewById(ViewIds.rlFillBasicDemo), true)
            setStepEnabled(requireView().findViewById(ViewIds.rlValidateLocation), false)
            showValidationResult(requireView().findViewById(ViewIds.rlValidatePhoneNumber), true)
        } else if (userFlagArgs.hasValidatedPhoneNumber && userFlagArgs.hasFilledBasicDemos &&
            !userFlagArgs.hasValidatedLocation && !userFlagArgs.locationValidationError.isNullOrEmpty()
        ) {
            showValidationResult(requireView().findViewById(ViewIds.rlValidatePhoneNumber), true)
            showValidationResult(requireView().findViewById(ViewIds.rlFillBasicDemo), true)
            showValidationResult(requireView().findViewById(ViewIds.rlValidateLocation), false)
        } else if (userFlagArgs.hasValidatedPhoneNumber && userFlagArgs.hasFilledBasicDemos &&
            !userFlagArgs.hasValidatedLocation && userFlagArgs.locationValidationError.isNullOrEmpty()
        ) {
            setStepEnabled(requireView().findViewById(ViewIds.rlValidateLocation), true)
            showValidationResult(requireView().findViewById(ViewIds.rlValidatePhoneNumber), true)
            showValidationResult(requireView().findViewById(ViewIds.rlFillBasicDemo), true)
        }
        hideLoader()
    }

    /**
     * Takes a string resource id; the snackbar colour comes from the activity's onboarding
     * community, not from onBoardingCommunity, so this also works before initCommunity.
     */
    override fun showMessage(operationResult: Int) {
        view?.showSnackbar(
            getString(operationResult),
            color = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        )
    }

    override fun onParentRefresh() {
        (parentFragment as? FeedFragment)?.selectFeedTab()
    }

    override fun getLayoutId() = R.layout.layout_item_welcome_card

    override fun getScreenName(): String? = null

    /**
     * Tints the three step buttons, gives the reward label a rounded grey background whose ripple
     * blends the community colour, and tints the location spinner with primaryColor.
     */
    fun applyThemeColors() {

        val tvValidateNumber = requireView().findViewById<TextView>(ViewIds.tvValidatePhoneNumber)
        tvValidateNumber.tintText(onBoardingCommunity.colorProperties.primary)

        val tvValidateLocation = requireView().findViewById<TextView>(ViewIds.tvValidateLocation)
        tvValidateLocation.tintText(onBoardingCommunity.colorProperties.primary)

        val btnProfile = requireView().findViewById<TextView>(ViewIds.tvFillBasicProfile)
        btnProfile.tintText(onBoardingCommunity.colorProperties.primary)

        // The ripple colour is the community primary passed through ColorUtils2.blend with factor
        // 0.2; Color.parseColor throws if that string is not a parsable colour.
        val tvValidateRewards = requireView().findViewById<TextView>(ViewIds.tvWelcomeRewards)
        tvValidateRewards
            .setBackground(
                DrawableBuilder()
                    .rectangle()
                    .cornerRadius(dpToPx(5, activity as BaseActivity))
                    .solidColor(ContextCompat.getColor(activity as BaseActivity, R.color.color_F3F3F3))
                    .ripple()
                    .rippleColor(ColorUtils2.blend(Color.parseColor(onBoardingCommunity.colorProperties.primary), 0.2))
                    .build()
            )

        val progressBar: ProgressBar = requireView().findViewById(ViewIds.pbLocationValidation)
        progressBar.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(Color.parseColor(primaryColor), BlendModeCompat.SRC_IN)

    }

    /**
     * Does nothing when the arguments hold no UserWelcomeCardArgs, and in that case
     * showValidationState is not called either. Without a validationRewardMSr value the reward
     * label falls back to label_welcome_reward; otherwise the value is converted with toInt and
     * formatted.
     */
    fun bindRewardArgs() {
        arguments?.getParcelable<UserWelcomeCardArgs>("EXTRA_ARGUMENTS_DATA")?.let { args ->
            requireView().findViewById<TextView>(ViewIds.tvWelcomeRewards).text =
                args.validationRewardMSr?.run { getString(R.string.formatter_balance_msr, this.toInt()) }
                    ?: getString(R.string.label_welcome_reward)
            showValidationState(args)
        }
    }

    /**
     * The order matters: primaryColor and onBoardingCommunity are set first because
     * loadWelcomeCard and applyThemeColors read them.
     */
    override fun initCommunity() {
        onBoardingCommunity = (activity as BaseActivity).getOnboardingCommunity()
        primaryColor = onBoardingCommunity.colorProperties.primary
        requireView().findViewById<TextView>(ViewIds.tvWelcomeTitle).text =
            getString(R.string.label_welcome_header, "measure".toTitleCase())
        loadWelcomeCard(requireView().findViewById(ViewIds.ivWelcomeCard), onBoardingCommunity)
        applyThemeColors()
    }

    /**
     * Puts a row in its pending state. The first child gets the enabled or disabled look and stays
     * visible. The FrameLayout's action view shows only when enabled, and its status icon is
     * always hidden. The shared contact support text is also hidden, which clears any earlier
     * error message.
     */
    fun setStepEnabled(viewGroup: ViewGroup, stateEnableDisable: Boolean) {
        viewGroup.getChildAt(0).setEnabledState(stateEnableDisable)
        viewGroup.getChildAt(0).visibility = View.VISIBLE
        // The safe cast means a row whose second child is not a FrameLayout only gets its first
        // child updated.
        val childAt = viewGroup.getChildAt(1) as? FrameLayout

        if (stateEnableDisable) childAt?.getChildAt(0)?.visibility = View.VISIBLE
        else childAt?.getChildAt(0)?.visibility = View.GONE

        childAt?.getChildAt(1)?.visibility = View.GONE
        requireView()
            .findViewById<TextView>(ViewIds.tvContactSupport).visibility = View.GONE
    }

    /**
     * Passing false hides only the progress bar and leaves the location text view in whatever
     * state it had, so whichever call comes next decides whether it shows again.
     */
    override fun setLocationLoading(showHide: Boolean) {
        if(showHide) {
            requireView().findViewById<TextView>(ViewIds.tvValidateLocation)
                .visibility = View.GONE
            requireView().findViewById<ProgressBar>(ViewIds.pbLocationValidation)
                .visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(ViewIds.pbLocationValidation)
                .visibility = View.GONE
        }
    }

    /**
     * Sets the location status icon to a check on success or an error icon otherwise, and makes it
     * visible; only success logs the tutorial completion event.
     */
    override fun onLocationValidated(successError: Boolean) {
        if (successError) {
            (activity as? BaseActivity)?.logEvent("af_tutorial_completion")
            requireView().findViewById<ImageView>(ViewIds.ivValidateLocationStatus)
                .setImageResource(R.drawable.ic_check)
        } else {
            requireView().findViewById<ImageView>(ViewIds.ivValidateLocationStatus)
                .setImageResource(R.drawable.ic_round_error)
        }
        requireView().findViewById<ImageView>(ViewIds.ivValidateLocationStatus)
            .visibility = View.VISIBLE
    }

    /**
     * Puts a row in its finished state. The first child is enabled, the FrameLayout's action view
     * is hidden and its status ImageView shows a check or an error icon. Phone and location rows
     * also set the contact support message with a tappable link. The basic demo row matches
     * neither id, so it keeps whatever message was already there.
     */
    fun showValidationResult(viewGroup: ViewGroup, successError: Boolean) {
        viewGroup.getChildAt(0).setEnabledState(true)
        viewGroup.getChildAt(0).visibility = View.VISIBLE
        val childAt = viewGroup.getChildAt(1) as? FrameLayout

        when(viewGroup.id) {
            R.id.rlValidatePhoneNumber -> {
                requireView().findViewById<TextView>(ViewIds.tvContactSupport).text =
                    String.format(
                        getString(R.string.formatter_invalid_user_attribute),
                        getString(R.string.label_invalid_phone_cs),
                        getString(R.string.label_contact_support)
                    )
                // The clickable span covers the label_contact_support text inside the formatted
                // message, so that label must appear in the string produced by
                // formatter_invalid_user_attribute.
                requireView().findViewById<TextView>(ViewIds.tvContactSupport)
                    .setClickableSpans(
                        clickableContent = arrayOf(getString(R.string.label_contact_support) to View.OnClickListener {
                            onPhoneSupportClick(it)
                        }),
                        linkColor = Color.parseColor(getString(R.string.string_color_red))
                    )
            }
            R.id.rlValidateLocation -> {
                requireView().findViewById<TextView>(ViewIds.tvContactSupport).text =
                    String.format(
                        getString(R.string.formatter_invalid_user_attribute),
                        getString(R.string.label_invalid_location_cs),
                        getString(R.string.label_contact_support)
                    )
                requireView().findViewById<TextView>(ViewIds.tvContactSupport)
                    .setClickableSpans(
                        clickableContent = arrayOf(getString(R.string.label_contact_support) to View.OnClickListener {
                            onLocationSupportClick(it)
                        }),
                        linkColor = Color.parseColor(getString(R.string.string_color_red))
                    )
            }
        }

        // Only a failure shows the contact support text; success hides it, so the last row drawn
        // decides its visibility.
        if (successError) {
            (childAt?.getChildAt(1) as? ImageView)?.setImageResource(R.drawable.ic_check)
            requireView().findViewById<TextView>(ViewIds.tvContactSupport).visibility = View.GONE
        } else {
            (childAt?.getChildAt(1) as? ImageView)?.setImageResource(
                R.drawable.ic_round_error)
            requireView().findViewById<TextView>(ViewIds.tvContactSupport).visibility = View.VISIBLE
        }
        // Clears any location spinner left running, whichever row is being finished.
        requireView().findViewById<ProgressBar>(ViewIds.pbLocationValidation).visibility = View.GONE
        childAt?.getChildAt(1)?.visibility = View.VISIBLE

        childAt?.getChildAt(0)?.visibility = View.GONE
    }

    override fun showUserFeeds() {
        viewModel.sendEvent(ScreenEvent("SHOW_USER_FEEDS"))
    }

    /**
     * Starts the basic profile survey only when withNetwork takes its online path, and otherwise
     * shows the offline snackbar. The selected colour is picked at random from
     * AppContract.colorOptions(); random() throws if that collection is empty.
     */
    fun startJobActivity() {
        withNetwork(online = {
            val intent = Intent().setClassName(context!!, "com.melleto.contributor.ui.feature.home.feed.job.JobActivity")
            intent.putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME", "survey_category_ref")
            intent.putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE", "basic")
            intent.putExtra("EXTRA_ARGUMENTS_REFERENCE_CATEGORY", "basic")
            intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "WP_SURVEY")
            intent.putExtra("EXTRA_ARGUMENTS_REFERENCE_CATEGORY_SELECTED_COLOR", AppContract.colorOptions().random())
            startActivityForResult(intent, 107)
        }, offline = {
            showMessage(R.string.message_offline_network)
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Draws the initial step state from the arguments before the presenter exists;
        // showValidationState does not touch the presenter, so this order is allowed.
        bindRewardArgs()
        presenter =
            WelcomePresenterImpl(
                this,
                scopeContext,
                AppComponent.provideProfileRepository(activity as BaseActivity)
            )

        presenter.start()
    }

    /**
     * Result code 202 restarts the presenter whatever the request code was. Otherwise only request
     * 109, the phone validation screen, restarts it. For example, the survey started with request
     * 107 and returning any code other than 202 leaves the card as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == 202) {
            presenter.start()
        } else if (requestCode == 109) {
            presenter.start()
        }
    }

    /**
     * Uses the bundled drawable for the broccoli slug. Any other slug loads a file from the IMG
     * directory named slug + "_LOGO_WELECOME_CARD." plus the extension fileExtension takes from
     * the last path segment of the welcomeCard URL.
     */
    fun loadBroccoliCard(onBoardingCommunity: Community, welcomeCardImageView: ImageView) {

        if ("broccoli" == onBoardingCommunity.slug) {
            welcomeCardImageView.background =
                ContextCompat.getDrawable(
                    activity as BaseActivity,
                    R.drawable.ic_welcome_card
                )
        } else {
            // Finding image into local path
            welcomeCardImageView.background = Drawable.createFromPath(
                Uri.fromFile(
                    File(
                        AppUtils.getFileDirectory("IMG"),
                        onBoardingCommunity.slug + "_LOGO_WELECOME_CARD" +
                                "." +
                                Uri.parse(onBoardingCommunity.imageProperties.welcomeCard).lastPathSegment!!
                                    .fileExtension()
                    )
                ).path
            )
        }
    }

    /**
     * Same lookup as loadBroccoliCard, except the bundled drawable is used for the msr-community
     * slug. A community with slug "acme" reads "acme_LOGO_WELECOME_CARD." followed by the derived
     * extension from the IMG directory.
     */
    fun loadMsrCard(onBoardingCommunity: Community, welcomeCardImageView: ImageView) {

        if ("msr-community" == onBoardingCommunity.slug) {
            welcomeCardImageView.background = ContextCompat.getDrawable(
                activity as BaseActivity,
                R.drawable.ic_welcome_card
            )
        } else {
            welcomeCardImageView.background = Drawable.createFromPath(
                Uri.fromFile(
                    File(
                        AppUtils.getFileDirectory("IMG"),
                        onBoardingCommunity.slug + "_LOGO_WELECOME_CARD." + Uri.parse(onBoardingCommunity.imageProperties.welcomeCard).lastPathSegment!!
                            .fileExtension()
                    )
                ).path
            )
        }
    }

    /**
     * The when is on the constant "measure", so only loadMsrCard is ever reached from here.
     */
    fun loadWelcomeCard(welcomeCardImageView: ImageView, onBoardingCommunity: Community) {
        // The community of this build flavour is fixed at compile time
        when ("measure") {
            "measure" -> {
                loadMsrCard(onBoardingCommunity, welcomeCardImageView)
            }
            "broccoli" -> {
                loadBroccoliCard(onBoardingCommunity, welcomeCardImageView)
            }
        }
    }
}
