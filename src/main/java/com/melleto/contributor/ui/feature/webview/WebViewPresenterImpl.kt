/*
 * Construction has the view set up its click listeners. Both branches of requestJsMonitoring end
 * in loadUrlWithHeaders, so a failed fetch still loads the page. submitJsProperties readies the
 * view on success. processHtml parses synchronously and hands any completion to the view in the
 * injected scope.
 */
package com.melleto.contributor.ui.feature.webview

import com.melleto.contributor.data.api.request.JSMonitoringRequest
import com.melleto.contributor.data.api.request.JSPropertyRequest
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.ext.parseJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import kotlin.coroutines.CoroutineContext

/**
 * A web survey: fetches the offer's monitoring script before the page loads, sends what the
 * script reports to the offer's javascript-props, and ends the survey when the page shows the
 * completion callback's answer.
 */
class WebViewPresenterImpl(
    private val view: WebViewView,
    coroutineContext: CoroutineContext,
    private val dataSource: CommunityRepository,
    private val repository: ProfileRepository
) : WebViewPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.setupClickListeners()
    }

    override fun requestJsMonitoring(jsMonitoringRequest: JSMonitoringRequest) {
        // Without a required and available monitoring URL the page loads at once, with no script.
        if (!jsMonitoringRequest.isMonitoringRequiredAndAvailable()) {
            view.loadUrlWithHeaders()
            return
        }
        scope.launch {
            val result = dataSource.getURLContentResponse(126, jsMonitoringRequest.monitoringURL!!)
            if (result is Result.Success) {
                // The body bytes are read on the IO dispatcher; on any non-success result no
                // script is set.
                val script = withContext(Dispatchers.IO) { (result.data.responseData as ResponseBody).bytes() }
                view.setJsScript(script)
            }
            view.loadUrlWithHeaders()
        }
    }

    override fun submitJsProperties(jsPropertyRequest: JSPropertyRequest) {
        scope.launch {
            when (val result = repository.performUpdateOfferJSParameters(127, jsPropertyRequest)) {
                is Result.Success -> view.onViewReady()
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    /** The completion callback answers {eventType, eventMessage, eventShowPayment}, shown as the page's text. */
    override fun processHtml(html: String) {
        // Keeps the span from the first '{' to the last '}', dropping the page text around it. For
        // example, <pre>{"eventType":"x"}</pre> keeps the JSON object.
        val start = html.indexOf('{')
        val end = html.lastIndexOf('}')
        // No '{', or a '}' only before the first '{', returns without effect.
        if (start < 0 || end < start) return
        val completion = try {
            html.substring(start, end + 1).parseJson<SurveyCompleteResponse?>()
        } catch (exception: Exception) {
            null
        }
        // Malformed JSON has become null above; the eventType check drops parsed objects that lack
        // the field despite its declared type.
        @Suppress("SENSELESS_COMPARISON")
        if (completion == null || completion.eventType == null) return
        scope.launch { view.onSurveyComplete(completion) }
    }
}
