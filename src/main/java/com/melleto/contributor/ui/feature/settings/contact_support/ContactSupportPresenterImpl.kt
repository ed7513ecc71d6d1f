/*
 * Builds the page in start, after the toolbar and click listeners are set up, from resources read
 * through the view's host context, and hands the items to the view in display order.
 * submitFeedback shows a loader, sends the form on the injected scope, hides the loader whatever
 * the result, then shows success or the error text.
 */
package com.melleto.contributor.ui.feature.settings.contact_support

import androidx.core.content.ContextCompat
import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.entity.ContactSupportFAQCategories
import com.melleto.contributor.data.entity.ContactSupportFAQCategory
import com.melleto.contributor.data.entity.ContactSupportPageHeader
import com.melleto.contributor.data.entity.ContactSupportSubmitFeedback
import com.melleto.contributor.data.entity.ContactSupportTextSection
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Builds the contact-support page (header, FAQ categories, feedback form) and sends the feedback
 * to support-email.
 */
class ContactSupportPresenterImpl(
    private val view: ContactSupportView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : ContactSupportPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        view.setupToolbar()
        view.setupClickListeners()
        val context = view.getHostContext()
        // Each string in support_faq_categories becomes one category whose id is its array index;
        // e.g. three strings give ids 0, 1 and 2, all with the same icon.
        val categoryTexts = context.resources.getStringArray(R.array.support_faq_categories)
        view.addPageItems(
            listOf(
                ContactSupportPageHeader(context.getString(R.string.label_contact_support_header)),
                ContactSupportFAQCategories(categoryTexts.mapIndexed { index, text ->
                    ContactSupportFAQCategory(index, ContextCompat.getDrawable(context, R.drawable.ic_support_category)!!, text)
                }),
                ContactSupportTextSection(R.string.label_support_feedback_header, R.string.label_support_feedback_description),
                ContactSupportSubmitFeedback(
                    R.string.hint_support_feedback_category,
                    R.array.support_feedback_categories,
                    R.string.hint_support_feedback_message
                )
            )
        )
    }

    override fun submitFeedback(supportFeedback: SubmitSupportFeedback) {
        view.showLoading()
        scope.launch {
            val result = profileRepository.performSubmitSupportFeedback(REQUEST_SUPPORT_FEEDBACK, supportFeedback)
            // Hidden before the branch, so both outcomes end with the loader gone.
            view.hideLoading()
            when (result) {
                is Result.Success -> view.showFeedbackSentMessage()
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    companion object {
        const val REQUEST_SUPPORT_FEEDBACK = 140
    }
}
