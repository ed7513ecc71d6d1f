/*
 * Screen contract that JobPresenterImpl drives. getHostContext must return the running
 * JobActivity, whose intent, fragments and results the presenter uses.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import com.melleto.contributor.data.api.response.OfferResponse

interface JobView {
    fun getHostContext(): JobActivity
    fun onOfferLoaded(offer: OfferResponse)
    fun showOfferUnavailable()
    fun showError(content: String)
    fun onEmptyState()
    fun showLoading()
    fun hideLoading()
}
