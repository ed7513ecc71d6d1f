/*
 * Declares what the sign-in screen gives its presenter: field errors keyed by name with string
 * ids, messages, snackbars, a loader and usage-monitor registration.
 */
package com.melleto.contributor.ui.feature.landing.signin

/**
 * What SignInPresenter tells the sign-in screen.
 */
interface SignInView {
    var presenter: SignInPresenter
    fun bindClickListeners()
    fun setSignInButtonEnabled(buttonEnable: Boolean)
    fun showValidationErrors(validationHash: HashMap<String, Int>)
    fun showMessage(operationResult: Int)
    fun showSnackbar(content: String)
    fun showLoader()
    fun hideLoader()
    fun registerUsageMonitor()
}
