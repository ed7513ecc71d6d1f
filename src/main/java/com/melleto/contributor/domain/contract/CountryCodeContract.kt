package com.melleto.contributor.domain.contract

/**
 * The dialling codes of the countries offered for phone validation, in the order of the
 * sms_validation_countries array the country spinner shows.
 */
object CountryCodeContract {
    fun getCountryCodes(): List<String> = listOf("+1", "+44", "+351", "+55", "+34", "+49", "+33", "+91")
}
