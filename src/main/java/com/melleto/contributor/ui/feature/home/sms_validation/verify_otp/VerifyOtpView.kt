package com.melleto.contributor.ui.feature.home.sms_validation.verify_otp

/**
 * What the OTP presenter hands back to its screen.
 */
interface VerifyOtpView {
    var presenter: VerifyOtpPresenter
    fun initViews()
    fun setupInputs()
    fun onBackNavigation()
    fun showMessage(operationResult: Int)
    fun showMessage(operationResult: String)
}
