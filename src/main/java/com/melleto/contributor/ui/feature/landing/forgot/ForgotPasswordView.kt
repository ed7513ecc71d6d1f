/*
 * Declares the screen side of the forgot-password flow: setup, the send button, field errors,
 * error text and the success screen.
 */
package com.melleto.contributor.ui.feature.landing.forgot

/**
 * What ForgotPasswordPresenter tells the forgot-password screen.
 */
interface ForgotPasswordView {
    fun initViews()
    fun initButtons()
    fun setSendButtonEnabled(buttonEnable: Boolean)
    fun showValidationErrors(validationHash: HashMap<String, Int>)
    fun showSnackbar(content: String)
    fun showSuccessScreen()
}
