package com.melleto.contributor.helper

import android.view.View
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
import com.melleto.contributor.utils.InputValidator

/**
 * A form group's check that no touched field is left empty; [messageProvider] words the error
 * from the touched fields.
 */
class EmptyFieldsCallback(
    private val emptyFieldsMessage: (List<ContributorTextFieldLayout>) -> String
) : InputValidator {

    override fun isValid(touchedFields: List<View>, allFields: List<View>?): Boolean =
        touchedFields.filterIsInstance<ContributorTextFieldLayout>().none { it.editableField.text.isNullOrEmpty() }

    override fun messageProvider(touchedFields: List<View>): String =
        emptyFieldsMessage(touchedFields.filterIsInstance<ContributorTextFieldLayout>())
}
