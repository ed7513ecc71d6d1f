/*
 * Declares what the contact-support screen gives its presenter: a context for resources, toolbar
 * and listener setup, the page items, a loader and messages.
 */
package com.melleto.contributor.ui.feature.settings.contact_support

import android.content.Context

/**
 * What the contact-support presenter hands back to its screen.
 */
interface ContactSupportView {
    var presenter: ContactSupportPresenter
    fun getHostContext(): Context
    fun setupToolbar()
    fun setupClickListeners()
    fun addPageItems(pageItems: List<Comparable<*>>)
    fun showLoading()
    fun hideLoading()
    fun showMessage(content: String)
    fun showFeedbackSentMessage()
}
