/*
 * Checkable language option ordered by locale. isChecked is declared in the body, so it is left
 * out of equals.
 */
package com.melleto.contributor.data.entity

import com.melleto.contributor.domain.contract.Checkable

data class SelectableLanguage(
    val locale: String,
    val countryCode: String,
    val description: String
) : Checkable, Comparable<SelectableLanguage> {
    override var isChecked: Boolean = false

    /**
     * This is a plain String comparison, so "de" sorts before "en".
     */
    override fun compareTo(other: SelectableLanguage): Int {
        return this.locale.compareTo(other.locale)
    }
}
