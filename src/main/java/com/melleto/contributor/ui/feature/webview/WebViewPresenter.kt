/*
 * Contract of the web-survey screen: fetch the monitoring script, report script properties and
 * parse page text for completion.
 */
package com.melleto.contributor.ui.feature.webview

import com.melleto.contributor.data.api.request.JSMonitoringRequest
import com.melleto.contributor.data.api.request.JSPropertyRequest

interface WebViewPresenter {
    fun requestJsMonitoring(jsMonitoringRequest: JSMonitoringRequest)
    fun submitJsProperties(jsPropertyRequest: JSPropertyRequest)
    fun processHtml(html: String)
}
