/*
 * Maps each supported country to a fixed residence ID, a currency code and a two-letter symbol,
 * and finds a country from its ID.
 */
package com.melleto.contributor.data.entity

enum class Country(val countryOfResidenceID:String) {
    US("0c43ea783b1b50bd7e2fe2f279ba4fc6"),
    UK("530b106ba55dcde688507d37059c3d90"),
    CA("c65ddc97a21d4018dbef569f1366aa5f"),
    AU("e7932c585ea48d396e42d692de780b06"),
    BR("057f95e2b7a946db9c9556588effa61c");



    /**
     * Each country resolves to its Currency's rawValue, so CA yields "CAD".
     */
    val currency: String
        get() {
            return when (this) {
                US -> Currency.USD.rawValue
                UK -> Currency.GBP.rawValue
                CA -> Currency.CAD.rawValue
                AU -> Currency.AUD.rawValue
                BR -> Currency.BRL.rawValue
            }
        }

    val symbol: String
        get() {
            return when (this) {
                US -> "US"
                UK -> "UK"
                CA -> "CA"
                AU -> "AU"
                BR -> "BR"
            }
        }

    companion object {
        /**
         * Country(id) scans the entries by countryOfResidenceID and returns the match, or null for
         * an unknown ID, so a code such as "US" finds nothing.
         */
        operator fun invoke(rawValue: String): Country? {
            for (c in Country.values()) {
                if (c.countryOfResidenceID == rawValue)
                    return c
            }
            return null
        }
    }
}
