/*
 * Screen side of the web survey: loading with headers, injecting the monitoring script as UTF-8
 * bytes, completion, cancel, loading and messages.
 */
package com.melleto.contributor.ui.feature.webview

import android.content.Context
import com.melleto.contributor.data.api.response.SurveyCompleteResponse

interface WebViewView {
    var presenter: WebViewPresenter
    fun getHostContext(): Context
    fun setupClickListeners()
    fun onViewReady()
    fun loadUrlWithHeaders()
    fun setJsScript(jsAsUTF8EncodedByteArray: ByteArray)
    fun onSurveyComplete(surveyCompleteResponse: SurveyCompleteResponse)
    fun finishWithCancel()
    fun showLoading()
    fun hideLoading()
    fun showMessage(content: String)
}
