/*
 * Gives the base success screen its action listener, returning through successActionListener
 * whatever setActionListener last stored.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.verify_otp

import com.melleto.contributor.base.SuccessImageFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener

class OTPVerifiedSuccessFragment: SuccessImageFragment() {

    private lateinit var actionListener: SuccessActionListener
    /**
     * Reading this before setActionListener has run throws, because the lateinit field is still
     * unset.
     */
    override val successActionListener: SuccessActionListener get() = actionListener

    override fun setActionListener(actionListener: SuccessActionListener) {
        this.actionListener = actionListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
