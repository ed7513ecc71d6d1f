package com.melleto.contributor.utils

import android.view.View

/**
 * A check over the fields of an input group. [touchedFields] are those focused at least once;
 * [allFields] every field of the group.
 */
interface InputValidator {
    fun isValid(touchedFields: List<View>, allFields: List<View>?): Boolean

    /** The error the group shows when the check fails. */
    fun messageProvider(touchedFields: List<View>): String

    /** Run after the error is shown. */
    val callback: ((List<View>) -> Unit)? get() = null
}
