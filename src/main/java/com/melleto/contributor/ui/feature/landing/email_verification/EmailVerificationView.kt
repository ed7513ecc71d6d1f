/*
 * Declares the screen side of e-mail verification: setup, the shown address, validation errors
 * keyed by field name, the resend button state, results and leaving the screen.
 */
package com.melleto.contributor.ui.feature.landing.email_verification

/**
 * What EmailVerificationPresenter tells the e-mail verification screen.
 */
interface EmailVerificationView {
    var presenter: EmailVerificationPresenter
    fun onPrepare()
    fun bindListeners()
    fun showValidationErrors(validationHash: HashMap<String, Int>)
    fun setEmail(emailId: String)
    fun setResendButtonEnabled(buttonEnable: Boolean)
    fun showEmailResent()
    fun showSnackbar(content: String)
    fun finishAndOpenNotifications()
}
