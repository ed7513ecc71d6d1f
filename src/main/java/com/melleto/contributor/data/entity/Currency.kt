/*
 * Lists currency codes with their display symbols, and finds a currency from its code string.
 */
package com.melleto.contributor.data.entity

enum class Currency(val rawValue: String) {
    GBP("GBP"),
    USD("USD"),
    INR("INR"),
    AUD("AUD"),
    EUR("EUR"),
    CAD("CAD"),
    BRL("BRL");

    val symbol: String
        get() = when (this) {
            GBP -> "£"
            // USD, CAD and AUD share "$", so the symbol alone cannot tell them apart.
            USD, CAD, AUD -> "$"
            INR -> "₹"
            EUR -> "€"
            BRL -> "R$"
        }

    companion object {
        operator fun invoke(rawValue: String): Currency? {
            for (c in Currency.values()) {
                if (c.rawValue == rawValue)
                    return c
            }
            return null
        }
    }
}
