/*
 * Declares the two callbacks of the contact-support list, one for a tapped FAQ category and one
 * for a submitted feedback form, behind one provider the adapter takes.
 */
package com.melleto.contributor.ui.feature.settings.contact_support

import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.entity.ContactSupportFAQCategory

/** The listeners the contact-support page items report to. */
interface ContactSupportListenerProvider {
    val faqCategoryListener: FaqCategoryListener
    val submitFeedbackListener: SubmitFeedbackListener
}

interface FaqCategoryListener {
    fun onCategorySelected(category: ContactSupportFAQCategory)
}

interface SubmitFeedbackListener {
    fun onSubmitFeedback(supportFeedback: SubmitSupportFeedback)
}
