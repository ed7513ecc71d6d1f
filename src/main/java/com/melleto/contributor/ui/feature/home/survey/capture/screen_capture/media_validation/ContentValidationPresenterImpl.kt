/*
 * Fetches the frame results for a content validation request and hands them to the view.
 * loadRequest sets up the content, navigation and loading indicator at once. A coroutine in a
 * scope built from the given context then calls the repository, hides loading, and shows either
 * the sorted frames or a generic error text.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation

import com.melleto.contributor.data.entity.ContentValidationRequest
import com.melleto.contributor.data.entity.FrameValidationResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** The recording's frames, each checked against the request's content validation, in file-name order. */
class ContentValidationPresenterImpl(
    private val view: ContentValidationView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : ContentValidationPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun loadRequest(contentValidationRequest: ContentValidationRequest) {
        view.setupContent()
        view.setupNavigation()
        view.showLoading()
        scope.launch {
            val result = repository.getContentValidationResults(150, contentValidationRequest)
            view.hideLoading()
            // Any result other than Success gets the generic error string. Success data is cast to
            // a frame list and sorted by FrameValidationResponse's own ordering.
            if (result is Result.Success) {
                @Suppress("UNCHECKED_CAST")
                view.showProcessedImages((result.data.responseData as List<FrameValidationResponse>).sorted())
            } else {
                view.showMessage(view.hostContext().getString(R.string.error_generic_message))
            }
        }
    }
}
