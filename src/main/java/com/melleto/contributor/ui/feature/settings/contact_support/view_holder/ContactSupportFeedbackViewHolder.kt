/*
 * Binds a blank feedback form from resource ids and checks it on submit, in order: a category must
 * be picked, then the message must not be blank. Only then does it hand a SubmitSupportFeedback to
 * the listener. Each bind clears the selection, the message and the copy box, so rebinding empties
 * any typed input.
 */
package com.melleto.contributor.ui.feature.settings.contact_support.view_holder

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.entity.ContactSupportSubmitFeedback
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.contact_support.SubmitFeedbackListener
import com.skydoves.powerspinner.PowerSpinnerView

/**
 * The feedback form: a category picked from the spinner, a message and whether to copy the user.
 */
class ContactSupportFeedbackViewHolder(
    itemView: View,
    private val primaryColor: String,
    private val listener: SubmitFeedbackListener
) : RecyclerView.ViewHolder(itemView) {

    val powerSpinner: PowerSpinnerView = itemView.findViewById(R.id.psSupportCategory)
    private val etMessage: EditText = itemView.findViewById(R.id.etSupportMessage)
    private val cbSendCopy: CheckBox = itemView.findViewById(R.id.cbSupportSendCopy)
    private val btnSubmit: Button = itemView.findViewById(R.id.btnSubmitSupportFeedback)

    fun bind(feedback: ContactSupportSubmitFeedback) {
        val resources = itemView.resources
        powerSpinner.hint = resources.getString(feedback.categoryHintRes)
        powerSpinner.setItems(resources.getStringArray(feedback.categoryArrayRes).toList())
        // Cleared after setItems so a recycled holder does not keep an earlier selection.
        powerSpinner.clearSelectedItem()
        etMessage.hint = resources.getString(feedback.messageHintRes)
        etMessage.text = null
        cbSendCopy.isChecked = false
        btnSubmit.setBackgroundColor(Color.parseColor(primaryColor))
        // setOnClickListener replaces the listener on each bind, so one tap submits once.
        btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        when {
            // A selectedIndex below zero means nothing was picked; a tap sets at most one error,
            // for the first failing check.
            powerSpinner.selectedIndex < 0 -> powerSpinner.error = itemView.resources.getString(R.string.error_support_category_empty)
            // The blank check ignores whitespace, and the sent message is trimmed, e.g. "  hi " is
            // sent as "hi"; the category is sent as the spinner's shown text.
            etMessage.text.isBlank() -> etMessage.error = itemView.resources.getString(R.string.error_support_message_empty)
            else -> listener.onSubmitFeedback(
                SubmitSupportFeedback(powerSpinner.text.toString(), etMessage.text.toString().trim(), cbSendCopy.isChecked)
            )
        }
    }
}
