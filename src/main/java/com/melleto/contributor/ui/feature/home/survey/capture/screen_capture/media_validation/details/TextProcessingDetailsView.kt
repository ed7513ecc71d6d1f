/*
 * The screen contract for one frame's processed text: navigation, loading indicator, the text and
 * its height, and messages.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.details

interface TextProcessingDetailsView {
    fun setupNavigation()
    fun showLoading()
    fun hideLoading()
    fun showMessage(content: String)
    fun showProcessedText(processedText: String)
    fun adjustProcessedTextHeight()
}
