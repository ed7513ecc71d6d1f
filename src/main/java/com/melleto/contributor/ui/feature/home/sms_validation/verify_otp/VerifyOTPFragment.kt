/*
 * Collects a one-time code typed one digit per EditText and sends it, with the phone number taken
 * from the fragment arguments, to a VerifyOtpPresenter. initViews caches the onboarding
 * community's primary color, fills the two subtitle texts and themes the buttons and clickable
 * spans. setupInputs wires each digit box with text watchers, DEL handling and focus tinting. One
 * shared click listener routes taps to submit, resend, support or back. The presenter is built and
 * started in onActivityCreated, and it reports back through showMessage and onBackNavigation.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.verify_otp

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.openSupport
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.setColoredText
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.OtpTextWatcher
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.sms_validation.SMSValidationActivity
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

/**
 * Implements VerifyOtpView, so the presenter created in onActivityCreated drives its messages and
 * its back navigation.
 */
class VerifyOTPFragment : BaseFragment(), VerifyOtpView {

    /**
     * Default hex color string, replaced in initViews by the community's primary color. The focus
     * tints and the snackbars pass it to Color.parseColor or showSnackbar, so it must stay a
     * parseable color string.
     */
    private var primaryColor = "#5D38FA"

    // presenter
    override lateinit var presenter: VerifyOtpPresenter

    override fun getScreenName(): String = "VERIFY_OTP"

    /**
     * Lazy, so it is created on first use. It calls requireView when the callback fires, so it
     * only works while the fragment's view exists. ButtonEnableTextWatcher calls it to switch
     * btnVerifyOTP between enabled and disabled.
     */
    private val buttonStateListener: ButtonEnableTextWatcher.EmailValidationListener by lazy {
        return@lazy object : ButtonEnableTextWatcher.EmailValidationListener {
            override fun onButtonEnabledChanged(buttonEnable: Boolean) {
                val btnVerifyOTP: Button = requireView().findViewById(R.id.btnVerifyOTP)
                btnVerifyOTP.setEnabledState(buttonEnable)
            }
        }
    }

    /**
     * Attached only to boxes 2 to 6 (see setKeyListeners). Only ACTION_DOWN is handled, so one DEL
     * press is not handled twice on both down and up. Example: if box 3 is empty, DEL moves focus
     * to the nearest view on the left, such as box 2. If box 3 holds a digit, the cursor is placed
     * after it so DEL removes it.
     */
    private val keyListener: View.OnKeyListener by lazy {
        return@lazy object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // On DEL, move to the previous input when this one is empty, else keep the cursor at the end
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event?.action == KeyEvent.ACTION_DOWN) {

                        val editText = v as EditText
                        if (editText.text.isEmpty()) {
                            editText.focusSearch(View.FOCUS_LEFT).requestFocus()
                        } else {
                            editText.setSelection(editText.text.length)
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still does its
                // own deletion after the focus or cursor change above.
                return false
            }
        }
    }

    /**
     * One listener is shared by the verify button and by the clickable spans that applyThemeColors
     * adds to the three TextViews. Its action is chosen by the id of the view that was clicked.
     */
    private val clickListener: View.OnClickListener by lazy {
        return@lazy object : DebouncedClickListener() {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.btnVerifyOTP -> {
                        // User tapped the submit button
                        submitOtp()
                    }
                    R.id.tvContactSupport -> {
                        (activity as BaseActivity).openSupport()
                    }
                    // The change-number span sits inside tvOTPSentOn and triggers a back press on
                    // the host activity. A cast with as? means a host that is not a BaseActivity
                    // does nothing.
                    R.id.tvOTPSentOn -> {
                        // User tapped the change phone number action
                        (activity as? BaseActivity)?.onBackPressed()
                    }
                    // Does nothing when arguments are null. If the bundle exists but has no phone
                    // number, the !! below throws.
                    R.id.tvResendOTP -> {
                        // User tapped the resend OTP action
                        arguments?.let {
                            presenter.resendOtp(
                                it.getString("EXTRA_ARGUMENTS_MOBILE_PHONE")!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout inflated by BaseFragment; every findViewById in this class expects ids from it.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_otp
    }

    /**
     * Each of the six boxes gets two watchers: the shared ButtonEnableTextWatcher from
     * addTextWatchers and its own OtpTextWatcher. The focus callbacks tint the box background with
     * primaryColor when it gains focus and with color_F4F4F4 when it loses focus. primaryColor is
     * read when a callback runs, not when it is registered, so the tint follows the value
     * initViews stored.
     */
    override fun setupInputs() {
        // Set text watcher on all inputs
        addTextWatchers()

        // Set the key listeners on each otp character
        setKeyListeners()

        // Attach an OtpTextWatcher to each otp character
        requireView().findViewById<EditText>(R.id.edittext_otp_char1)?.addTextChangedListener(
            OtpTextWatcher(
                nextInput = requireView().findViewById(R.id.edittext_otp_char1),
                onSubmit = {
                    // Otp entered -> remove focus and hide keyboard
                    hideKeyboard(activity as BaseActivity)
                    requireView().findViewById<EditText>(R.id.edittext_otp_char1).clearFocus()
                },
                onFocusGained = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char1).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(primaryColor),
                            BlendModeCompat.SRC_ATOP
                        )
                },
                onFocusLost = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char1).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity as BaseActivity, R.color.color_F4F4F4),
                            BlendModeCompat.SRC_ATOP
                        )
                }
            )
        )
        // Boxes 2 to 5 get the same focus tinting but no onSubmit callback. Only boxes 1 and 6
        // hide the keyboard and clear focus from the watcher.
        requireView().findViewById<EditText>(R.id.edittext_otp_char2)?.addTextChangedListener(
            OtpTextWatcher(
                nextInput = requireView().findViewById(R.id.edittext_otp_char2),
                onFocusGained = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char2).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(primaryColor),
                            BlendModeCompat.SRC_ATOP
                        )
                },
                onFocusLost = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char2).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity as BaseActivity, R.color.color_F4F4F4),
                            BlendModeCompat.SRC_ATOP
                        )
                }
            )
        )

        requireView().findViewById<EditText>(R.id.edittext_otp_char3)?.addTextChangedListener(
            OtpTextWatcher(
                nextInput = requireView().findViewById(R.id.edittext_otp_char3),
                onFocusGained = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char3).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(primaryColor),
                            BlendModeCompat.SRC_ATOP
                        )
                },
                onFocusLost = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char3).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity as BaseActivity, R.color.color_F4F4F4),
                            BlendModeCompat.SRC_ATOP
                        )
                }
            )
        )

        requireView().findViewById<EditText>(R.id.edittext_otp_char4)?.addTextChangedListener(
            OtpTextWatcher(
                nextInput = requireView().findViewById(R.id.edittext_otp_char4),
                onFocusGained = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char4).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(primaryColor),
                            BlendModeCompat.SRC_ATOP
                        )
                },
                onFocusLost = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char4).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity as BaseActivity, R.color.color_F4F4F4),
                            BlendModeCompat.SRC_ATOP
                        )
                }
            )
        )

        requireView().findViewById<EditText>(R.id.edittext_otp_char5)?.addTextChangedListener(
            OtpTextWatcher(
                nextInput = requireView().findViewById(R.id.edittext_otp_char5),
                onFocusGained = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char5).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(primaryColor),
                            BlendModeCompat.SRC_ATOP
                        )
                },
                onFocusLost = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char5).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity as BaseActivity, R.color.color_F4F4F4),
                            BlendModeCompat.SRC_ATOP
                        )
                }
            )
        )

        // Besides the watcher's onSubmit, box 6 also handles the keyboard's Done action below.
        requireView().findViewById<EditText>(R.id.edittext_otp_char6)?.addTextChangedListener(
            OtpTextWatcher(
                nextInput = requireView().findViewById(R.id.edittext_otp_char6),
                onSubmit = {
                    // Otp entered -> remove focus and hide keyboard
                    hideKeyboard(activity as BaseActivity)
                    requireView().findViewById<EditText>(R.id.edittext_otp_char6).clearFocus()
                },
                onFocusGained = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char6).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor(primaryColor),
                            BlendModeCompat.SRC_ATOP
                        )
                },
                onFocusLost = {
                    requireView().findViewById<EditText>(R.id.edittext_otp_char6).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(activity as BaseActivity, R.color.color_F4F4F4),
                            BlendModeCompat.SRC_ATOP
                        )
                }
            )
        )

        // If user taps the submit button on the keyboard
        requireView().findViewById<EditText>(R.id.edittext_otp_char6)
            ?.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    // Returning true consumes Done. Any other action returns false and falls
                    // through to the default editor handling.
                    EditorInfo.IME_ACTION_DONE -> {
                        // User completed entered the 6 digit OTP -> hide keyboard
                        (activity as? AppCompatActivity)?.let { hideKeyboard(it) }
                        // Remove focus from OTP input
                        requireView().findViewById<EditText>(R.id.edittext_otp_char6)?.clearFocus()
                        true
                    }
                    else -> false
                }
            }

        // Set the click listener verify otp button
        requireView().findViewById<Button>(R.id.btnVerifyOTP)?.setOnClickListener(clickListener)
    }

    /**
     * Caches the community primary color before any theming, so later focus tints and snackbars
     * use it instead of the default.
     */
    override fun initViews() {

        val primary =
            (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        primaryColor = primary
        // Setup the toolbar
        setupToolbar()
        // Set the subtitle texts for tvOTPSentOn and tvResendOTP
        setSubtitleTexts()

        // Theme the buttons and texts in fragment
        applyThemeColors(requireView().findViewById(R.id.llVerifyOTP))
        // applyThemeColors only walks the direct children of each layout, so nested buttons or
        // texts inside these layouts are not themed.
        applyThemeColors(requireView().findViewById(R.id.llInputVerifyOTP))

        // attach hide keyboard listener
        requireView().findViewById<LinearLayout>(R.id.llVerifyOTP)?.let { attachHideKeyboardListener(it) }
    }

    /**
     * A single ButtonEnableTextWatcher is built with the list of all six boxes, and that same
     * instance is added to each box. A change in any box therefore reaches one shared watcher that
     * has the full list.
     */
    private fun addTextWatchers() {
        val edits = listOf<EditText>(
            requireView().findViewById(R.id.edittext_otp_char1),
            requireView().findViewById(R.id.edittext_otp_char2),
            requireView().findViewById(R.id.edittext_otp_char3),
            requireView().findViewById(R.id.edittext_otp_char4),
            requireView().findViewById(R.id.edittext_otp_char5),
            requireView().findViewById(R.id.edittext_otp_char6)
        )
        // Takes buttonStateListener, which initializes the lazy listener on first use here.
        val watcher = ButtonEnableTextWatcher(edits, buttonStateListener)
        edits.forEach { editText ->
            editText.addTextChangedListener(watcher)
        }
    }

    /**
     * Box 1 gets no key listener; it is the first box, so DEL on it never moves focus to a
     * previous box.
     */
    private fun setKeyListeners() {
        requireView().findViewById<EditText>(R.id.edittext_otp_char2).setOnKeyListener(keyListener)
        requireView().findViewById<EditText>(R.id.edittext_otp_char3).setOnKeyListener(keyListener)
        requireView().findViewById<EditText>(R.id.edittext_otp_char4).setOnKeyListener(keyListener)
        requireView().findViewById<EditText>(R.id.edittext_otp_char5).setOnKeyListener(keyListener)
        requireView().findViewById<EditText>(R.id.edittext_otp_char6).setOnKeyListener(keyListener)
    }

    /**
     * Puts a close icon on the toolbar. Tapping it back-presses only when the host is an
     * SMSValidationActivity; otherwise the tap does nothing.
     */
    private fun setupToolbar() {
        // Set the close button on the toolbar
        requireView().findViewById<Toolbar>(R.id.toolbarVerifyOTP)
            .setNavigationIcon(ContextCompat.getDrawable(activity as BaseActivity, R.drawable.ic_close))
        // Set the navigation click
        requireView().findViewById<Toolbar>(R.id.toolbarVerifyOTP)
            .setNavigationOnClickListener {
                (activity as? SMSValidationActivity)?.onBackPressed()
            }
    }

    /**
     * The lambda parameter "time" is the arguments Bundle. When arguments are null, both TextViews
     * keep their layout text. initViews runs this before applyThemeColors, which looks for the
     * action labels inside these texts to attach spans, so the labels must be present first.
     */
    private fun setSubtitleTexts() {
        arguments?.let {time ->
            // Set the subtitle text
            requireView().findViewById<TextView>(R.id.tvOTPSentOn).text =
                String.format((activity as BaseActivity).getString(R.string.label_formatter_otp_sent_to), time.getString("EXTRA_ARGUMENTS_MOBILE_PHONE"), getString(R.string.label_change_phone_number_action)
                )
            // Built from two string resources, the not-received label and the resend action, so
            // the resend label appears in the text and can become a clickable span.
            requireView().findViewById<TextView>(R.id.tvResendOTP).text =
                String.format((activity as BaseActivity).getString(R.string.label_formatter_otp_not_received), getString(R.string.label_otp_not_received), getString(R.string.label_resend_otp_action)
                )
        }
    }

    /**
     * Builds the code from what the boxes currently hold, not from watcher state.
     */
    private fun submitOtp() {
        var otp = ""
        requireView().findViewById<LinearLayout>(R.id.llInputVerifyOTP)?.let { group ->
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is EditText) {
                    otp += child.text
                }
            }
        }
        // Nothing is sent when arguments are null. A bundle without the phone number makes the !!
        // throw.
        arguments?.let {
            presenter.verifyOtp(
                it.getString("EXTRA_ARGUMENTS_MOBILE_PHONE")!!,
                otp
            )
        }
    }

    /**
     * Reads the primary color again from the activity instead of using primaryColor, then parses
     * it once into primaryInt.
     */
    private fun applyThemeColors(viewGroup: ViewGroup) {
        val primary = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        val primaryInt: Int = Color.parseColor(primary)
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val view: View = viewGroup.getChildAt(i)
            if (view is Button) {
                // Each button gets a 5dp-rounded rectangle filled with the primary color and a
                // ripple. The ripple color is ColorUtils2.blend(primaryInt, 0.20).
                view.background = DrawableBuilder().rectangle()
                        .cornerRadius((5).dpToPx(activity as BaseActivity))
                        .solidColor(primaryInt)
                    .ripple()
                    .rippleColor(
                        ColorUtils2.blend(
                            primaryInt,
                            0.20
                        )
                    )
                    .build()
            } else if (view is TextView) {
                // Each text gets its clickable part from a string resource, and every span routes
                // to the shared clickListener, which then acts on the TextView's id.
                when (view.id) {
                    R.id.tvContactSupport -> {
                        view.setClickableSpans(
                            *arrayOf(
                                Pair(getString(R.string.label_sms_validation_contact_support), clickListener)
                            ),
                            linkColor = primaryInt
                        )
                    }
                    R.id.tvResendOTP -> {
                        requireView().findViewById<TextView>(R.id.tvResendOTP).setClickableSpans(
                            *arrayOf(
                                Pair(getString(R.string.label_resend_otp_action), clickListener)
                            ),
                            linkColor = Color.parseColor(primary)
                        )
                    }
                    // The phone number inside the text is colored black first, then the
                    // change-number label becomes a clickable span. Both steps are skipped when
                    // arguments are null, and a missing number makes the !! throw.
                    R.id.tvOTPSentOn -> {
                        arguments?.let {time ->
                            requireView().findViewById<TextView>(R.id.tvOTPSentOn).setColoredText(
                                time.getString("EXTRA_ARGUMENTS_MOBILE_PHONE")!!,
                                Color.BLACK
                            )
                            requireView().findViewById<TextView>(R.id.tvOTPSentOn).setClickableSpans(
                                *arrayOf(
                                    Pair(getString(R.string.label_change_phone_number_action), clickListener)
                                ),
                                linkColor = Color.parseColor(primary)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the presenter. It forwards to showOtpSuccess only when the host is an
     * SMSValidationActivity.
     */
    override fun onBackNavigation() {
        (activity as? SMSValidationActivity)?.showOtpSuccess()
    }

    // Presenter
    override fun showMessage(operationResult: Int) {
        // Resolves the string resource before showing it. The safe call on view means no snackbar
        // appears once the fragment's view is gone. The snackbar is tinted with the cached
        // primaryColor.
        view?.showSnackbar(getString(operationResult), color = primaryColor)
    }

    /**
     * Same as the overload above, but for a ready-made text, such as one coming from the
     * presenter.
     */
    override fun showMessage(operationResult: String) {
        view?.showSnackbar(operationResult, color = primaryColor)
    }

    /**
     * The presenter is a lateinit field, so a click that reaches it before this point would throw
     * UninitializedPropertyAccessException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter gets this fragment as its view, the fragment's scopeContext and a profile
        // repository from AppComponent. start is called right after construction, so any start-up
        // work runs once the activity is created.
        presenter = VerifyOtpPresenterImpl(
            this,
            this.scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )
        presenter.start()
    }
}
