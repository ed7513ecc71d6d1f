/*
 * The screen contract for content validation results. The presenter drives its setup, loading
 * indicator, result list and messages, and reads its Context to resolve strings.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation

import android.content.Context

interface ContentValidationView {
    var presenter: ContentValidationPresenter
    fun hostContext(): Context
    fun containerId(): Int
    fun setupContent()
    fun setupNavigation()
    fun showLoading()
    fun hideLoading()
    fun showProcessedImages(processedImages: List<Comparable<*>>)
    fun showMessage(content: String)
}
