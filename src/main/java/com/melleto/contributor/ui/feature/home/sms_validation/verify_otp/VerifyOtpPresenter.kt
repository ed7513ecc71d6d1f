/*
 * Contract for checking a typed OTP and sending a new one.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.verify_otp

interface VerifyOtpPresenter {
    fun start()
    fun verifyOtp(mobilePhone: String, otp: String)
    fun resendOtp(mobilePhone: String)
}
