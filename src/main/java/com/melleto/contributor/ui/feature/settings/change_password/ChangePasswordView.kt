package com.melleto.contributor.ui.feature.settings.change_password

/**
 * What the change-password presenter hands back to its screen.
 */
interface ChangePasswordView {
    fun setupViews()
    fun initViews()
    fun showValidationErrors(validationHash: HashMap<String, Int>)
    fun showPasswordChangedSuccess()
    fun showError(operationResult: Int)
    fun showError(message: String)
}
