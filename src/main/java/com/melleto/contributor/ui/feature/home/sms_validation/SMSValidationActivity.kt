/*
 * Hosts the phone verification flow in one container, moving from phone entry to OTP entry to a
 * success screen. The flow type comes from an intent extra, and only FLOW_TYPE_COMMUNITY_ONLY
 * shows a first screen or reacts to back. The fragments call showVerifyOtp and then
 * showOtpSuccess, and each call swaps the container content under a tag built from the previous
 * and next fragment class names. navigateBack pops by that same name. The success screen's action
 * finishes the activity.
 */
package com.melleto.contributor.ui.feature.home.sms_validation

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.ext.trackEvent
import com.melleto.contributor.helper.view.listener.SuccessActionListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.sms_validation.phone_validation.PhoneValidationFragment
import com.melleto.contributor.ui.feature.home.sms_validation.verify_otp.OTPVerifiedSuccessFragment
import com.melleto.contributor.ui.feature.home.sms_validation.verify_otp.VerifyOTPFragment

class SMSValidationActivity : BaseActivity() {

  /**
   * Assigned only in showVerifyOtp, so it must not be read before that call.
   */
  private lateinit var verifyOTPFragment: VerifyOTPFragment
  /**
   * Assigned only in showOtpSuccess, where its success listener is also attached.
   */
  private lateinit var otpVerificationSuccessFragment: OTPVerifiedSuccessFragment

  override fun getContainerResId(): Int =
    R.id.smsValidationContainer

  /**
   * -1 means no flow type was given; with it, showInitialFragment shows nothing and back presses
   * do nothing.
   */
  private var newOnboardingFlowType = -1

  private val self = this;

  override fun getHostContext(): SMSValidationActivity =
    self

  override fun getLayoutResId(): Int =
    R.layout.activity_sms_validation

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    readFlowType()
    // Skipped on recreation because the fragment manager restores its own fragments, and adding
    // the phone screen again would stack a duplicate.
    if (savedInstanceState == null) showInitialFragment()
  }

  /**
   * For any flow type other than 100 the press is taken with no action, since super is not called.
   */
  override fun onBackPressed() {
    when (newOnboardingFlowType){
      FLOW_TYPE_COMMUNITY_ONLY -> navigateBack()
    }
  }

  fun navigateBack() {
    // The last fragment in the manager's list is treated as the one on screen.
    val activeFragment = supportFragmentManager.fragments.last()

    // Going back from the OTP step returns to phone input; any other screen closes the flow.
    when (activeFragment.tag) {
      VerifyOTPFragment::class.java.simpleName -> {
        // The inclusive flag also removes the named entry itself, not only the entries above it.
        supportFragmentManager.popBackStack(
            "${PhoneValidationFragment::class.java.simpleName}_" +
                "${VerifyOTPFragment::class.java.simpleName}_TAG", POP_BACK_STACK_INCLUSIVE
        )
      }
      else -> {
        finish();
      }
    }
  }

  override fun getScreenName(): String? {
    return null;
  }

  fun showInitialFragment() {
    when (newOnboardingFlowType) {
      FLOW_TYPE_COMMUNITY_ONLY -> showPhoneFragment()
    }
  }

  fun showPhoneFragment() {
    PhoneValidationFragment().apply {
      this@SMSValidationActivity.addFragment(
          this,
          PhoneValidationFragment::class.java.simpleName,
          containerResId
      )
    }

  }

  fun showVerifyOtp(mobilePhone: String) {
    hideKeyboard(this)
    // Set here as well, so back handling works even when the intent carried no flow type.
    this@SMSValidationActivity.newOnboardingFlowType = FLOW_TYPE_COMMUNITY_ONLY
    verifyOTPFragment = VerifyOTPFragment().apply {
      arguments = bundleOf(
          "EXTRA_ARGUMENTS_MOBILE_PHONE" to mobilePhone,
          "EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE" to FLOW_TYPE_COMMUNITY_ONLY
      )
    }

    replaceFragment(
        verifyOTPFragment,
        "${PhoneValidationFragment::class.java.simpleName}_" +
            "${VerifyOTPFragment::class.java.simpleName}_TAG", containerResId,
        enterAnim = R.anim.in_from_right, exitAnim = R.anim.out_to_left, popEnterAnim = R.anim.in_from_left, popExitAnim = R.anim.out_to_right
    )
  }

  fun showOtpSuccess() {
    hideKeyboard(this)
    this@SMSValidationActivity.newOnboardingFlowType = FLOW_TYPE_COMMUNITY_ONLY

    // The analytics event is sent before the success screen is shown.
    hostContext.trackEvent("validated_phone")

    otpVerificationSuccessFragment = OTPVerifiedSuccessFragment()
    otpVerificationSuccessFragment.arguments = bundleOf(
        "EXTRA_ARGUMENTS_SUCCESS_IMAGE" to R.drawable.ic_otp_verification_success,
        "EXTRA_ARGUMENTS_PRIMARY_COLOR" to getOnboardingCommunity().colorProperties.primary,
        "EXTRA_ARGUMENTS_SUCCESS_TITLE" to getString(R.string.label_otp_verification_success),
        "EXTRA_ARGUMENTS_SUCCESS_ACTION" to getString(R.string.action_otp_validation_complete)
    )

    // Tapping the success action ends the whole flow, whatever result data is passed.
    otpVerificationSuccessFragment.setSuccessActionListener(object : SuccessActionListener {
      override fun onResult(resultData: Any?) {
        finish();
      }
    })

    // The tag joins the OTP and success class names, mirroring the naming scheme used in
    // showVerifyOtp.
    replaceFragment(
        otpVerificationSuccessFragment,
        "${VerifyOTPFragment::class.java.simpleName}_" +
            "${OTPVerifiedSuccessFragment::class.java.simpleName}_TAG", containerResId,
        enterAnim = R.anim.in_from_right, exitAnim = R.anim.out_to_left, popEnterAnim = R.anim.in_from_left, popExitAnim = R.anim.out_to_right
    )
  }

  private fun readFlowType() {
    if (intent.containsExtra("EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE")) {
      // The -1 default matches the field's initial value, so a non-int extra leaves the flow
      // inactive.
      newOnboardingFlowType = intent.getIntExtra("EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE", -1)
    }
  }

  companion object {
    /**
     * This value both selects the flow here and is passed to the OTP screen as its navigation flow
     * type.
     */
    const val FLOW_TYPE_COMMUNITY_ONLY = 100
  }
}
