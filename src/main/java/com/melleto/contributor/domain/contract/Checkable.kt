package com.melleto.contributor.domain.contract

/**
 * A list item that can be the selected one.
 */
interface Checkable {
    var isChecked: Boolean
}
