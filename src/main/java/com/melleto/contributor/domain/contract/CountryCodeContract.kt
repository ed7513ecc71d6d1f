package com.melleto.contributor.domain.contract

/** The dialling codes of the phone screen's country list, by position. */
object CountryCodeContract {
    fun getCountryCodes() = listOf("+1", "+55")
}
