/*
 * Declares the page's calls: start builds the page, and submitFeedback sends a form.
 */
package com.melleto.contributor.ui.feature.settings.contact_support

import com.melleto.contributor.data.api.request.SubmitSupportFeedback

interface ContactSupportPresenter {
    fun start()
    fun submitFeedback(supportFeedback: SubmitSupportFeedback)
}
