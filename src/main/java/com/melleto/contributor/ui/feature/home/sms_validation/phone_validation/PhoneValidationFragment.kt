/*
 * Phone number entry screen, driven by a presenter that is created and started in
 * onActivityCreated. The user types a number and picks a country, then submits with the button or
 * the keyboard's Done action. The presenter answers through showErrors or showMessage, or through
 * onPhoneNumberValidated, which passes the number to the activity's OTP step.
 * ButtonEnableTextWatcher enables the button through ButtonStateListener, and applyTheme recolours
 * the child views of two layouts with the community's primary colour.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.phone_validation

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.domain.contract.CountryCodeContract
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.sms_validation.SMSValidationActivity
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import com.melleto.contributor.utils.ColorUtils2
import com.rengwuxian.materialedittext.MaterialEditText
import kotlinx.android.synthetic.main.fragment_phone_validation.*
import top.defaults.drawabletoolbox.DrawableBuilder
import java.util.HashMap

class PhoneValidationFragment : BaseFragment(), PhoneValidationView {

  override lateinit var presenter: PhoneValidationPresenter
  /**
   * Snackbars use this fallback colour until applyTheme replaces it with the community's colour
   * string.
   */
  private var primaryColor = "#5D38FA"

  private val buttonStateListener by lazy { ButtonStateListener(this) }
  /**
   * One lazy instance serves both the validate button and the contact-support link span.
   */
  private val clickListener: View.OnClickListener by lazy { ValidateClickListener(this) }

  override fun onReady() {
    bindListeners()
  }

  override fun getLayoutId(): Int =
    R.layout.fragment_phone_validation

  override fun getScreenName(): String =
    "PHONE_VALIDATION"

  override fun showErrors(errorMap: HashMap<String, Int>) {
    if (errorMap.containsKey("PHONE_NUMBER_EMPTY")) {
      etSignUpPhoneNumber.requestFocus()
      etSignUpPhoneNumber.error = getString(errorMap["PHONE_NUMBER_EMPTY"]!!)
    }

    // If both keys are present, this message overwrites the empty-number message set above.
    if (errorMap.containsKey("PHONE_NUMBER_INVALID")) {
      etSignUpPhoneNumber.requestFocus()
      etSignUpPhoneNumber.error = getString(errorMap["PHONE_NUMBER_INVALID"]!!)
    }
  }

  override fun onPhoneNumberValidated(phoneNumber: String) {
    // When the host is not SMSValidationActivity, the cast yields null and the validated number is
    // dropped.
    val smsValidationActivity = activity as? SMSValidationActivity
    smsValidationActivity?.showVerifyOtp(phoneNumber)
  }

  override fun showMessage(operationResult: Int) {
    // After the view is destroyed, view is null and the message is silently skipped.
    view?.let { view ->
      val messageString = getString(operationResult)
      view.showSnackbar(messageString, color = primaryColor)
    }
  }

  override fun applyTheme() {
    primaryColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
    applyPrimaryColor(llValidatePhoneNumber)
    applyPrimaryColor(llInputValidatePhone)
    setupToolbar()

    // The listener is attached only when the layout exists.
    llValidatePhoneNumber?.let { attachHideKeyboardListener(it) }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    presenter = PhoneValidationPresenterImpl(
        this,
        scopeContext,
        AppComponent.provideProfileRepository((activity as BaseActivity))
    )
    presenter.start()
  }

  private fun bindListeners() {
    btnValidatePhoneNumber?.setOnClickListener(clickListener)

    etSignUpPhoneNumber?.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        submitPhoneNumber()
        return@setOnEditorActionListener true
      }

      false
    }

    addTextWatchers()
  }

  private fun addTextWatchers() {
    // The watcher takes a list, and here that list holds the one phone field.
    val editTexts = listOf(etSignUpPhoneNumber)
    val textWatcher = ButtonEnableTextWatcher(editTexts, buttonStateListener)
    for (editText in editTexts) {
      editText.addTextChangedListener(textWatcher)
    }
  }

  private fun setupToolbar() {
    toolbarValidateSMS.apply {
      navigationIcon = ContextCompat.getDrawable(activity as BaseActivity, R.drawable.ic_close)
    }

    // The close icon finishes the activity directly and does not step back through navigateBack.
    toolbarValidateSMS.setNavigationOnClickListener {
      activity?.finish()
    }
  }

  private fun applyPrimaryColor(viewGroup: ViewGroup) {
    // Color.parseColor throws IllegalArgumentException if the community colour string is
    // malformed.
    val parsedPrimaryColor = Color.parseColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
    val viewGroupCount = viewGroup.childCount

    // Only direct children are visited; views nested deeper keep their original colours.
    for (i in 0 until viewGroupCount) {
      val childView = viewGroup.getChildAt(i)
      // MaterialEditText and Button are both TextView subclasses, so they must be tested before
      // the TextView branch or they would fall into it.
      if (childView is MaterialEditText) {
        childView.setPrimaryColor(parsedPrimaryColor)
        childView.setFloatingLabelTextColor(parsedPrimaryColor)
      } else if (childView is Button) {
        // The button gets a 5dp rounded fill in the primary colour, with a ripple blended 0.2 from
        // it, for example toward a lighter press shade.
        val backgroundDrawable = DrawableBuilder()
            .rectangle()
            .cornerRadius(dpToPx(5, (activity as BaseActivity)))
            .solidColor(parsedPrimaryColor)
            .ripple()
            .rippleColor(ColorUtils2.blend(parsedPrimaryColor, 0.2))
            .build()
        childView.background = backgroundDrawable
      } else if (childView is TextView) {
        styleTextView(childView, parsedPrimaryColor)
      }
    }
  }

  private fun styleTextView(textView: TextView, parsedPrimaryColor: Int) {
    // TextViews with any other id are left unstyled.
    when (textView.id) {
      R.id.tvCountryHeader -> {
        textView.setTextColor(parsedPrimaryColor)
      }

      R.id.tvContactSupport -> {
        // The span routes to the shared clickListener, which opens support when the clicked view's
        // id is tvContactSupport.
        textView.setClickableSpans(
            Pair(getString(R.string.label_action_otp_validation_cs), clickListener),
            linkColor = parsedPrimaryColor
        )
      }
    }
  }

  private fun submitPhoneNumber() {
    (activity as? AppCompatActivity)?.let {
      hideKeyboard(it)
    }

    // The spinner position indexes getCountryCodes directly, so the spinner entries must be in the
    // same order as that list.
    presenter.validatePhoneNumber(
        etSignUpPhoneNumber.text.toString(),
        CountryCodeContract.getCountryCodes()[country_spinner.selectedItemPosition]
    )

    etSignUpPhoneNumber?.clearFocus()
  }

  /**
   * Entry point used by ValidateClickListener, so a button tap and the keyboard's Done share one
   * submit path.
   */
  fun onValidateClicked() = submitPhoneNumber()
}
