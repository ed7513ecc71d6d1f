/*
 * Screen setup, then the check-and-send step for a typed phone number.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.phone_validation

interface PhoneValidationPresenter {
    fun start()
    fun validatePhoneNumber(phoneNumber: String, countryCode: String)
}
