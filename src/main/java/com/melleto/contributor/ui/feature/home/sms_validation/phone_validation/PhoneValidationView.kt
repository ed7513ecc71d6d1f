package com.melleto.contributor.ui.feature.home.sms_validation.phone_validation

import java.util.HashMap

/**
 * What the phone-validation presenter hands back to its screen.
 */
interface PhoneValidationView {
    var presenter: PhoneValidationPresenter
    fun applyTheme()
    fun onReady()
    fun showErrors(errorMap: HashMap<String, Int>)
    fun onPhoneNumberValidated(phoneNumber: String)
    fun showMessage(operationResult: Int)
}
