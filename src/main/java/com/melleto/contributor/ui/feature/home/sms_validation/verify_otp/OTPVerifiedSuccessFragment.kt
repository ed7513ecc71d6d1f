package com.melleto.contributor.ui.feature.home.sms_validation.verify_otp

import com.melleto.contributor.base.SuccessImageFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener

/**
 * Success screen shown after OTP verification. successActionListener must be assigned before it is
 * read, or the lateinit access throws.
 */
class OTPVerifiedSuccessFragment: SuccessImageFragment() {

    override lateinit var successActionListener: SuccessActionListener

    override fun setActionListener(actionListener: SuccessActionListener) {
        successActionListener = actionListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
